/*
 * Wraps a ProjectsTreeCache.Node with a depth and an expanded flag for tree display, building the
 * whole wrapper subtree at construction time. Done state reads and writes go straight to the
 * wrapped node.
 */
package au.com.valretor.tr.fragments;

import au.com.valretor.tr.cache.ProjectsTreeCache;

import java.util.ArrayList;

public final class TreeNode {

    private final int mLevel;
    private final ProjectsTreeCache.Node mNode;
    private final ArrayList<TreeNode> mChildren;
    /**
     * Starts false, so every node begins collapsed.
     */
    private boolean mExpanded;

    public TreeNode(ProjectsTreeCache.Node node, int level) {

        mNode = node;
        mLevel = level;

        mChildren = new ArrayList<TreeNode>();
        // Recursively wraps each child one level deeper; a root at level 0 gives its grandchildren
        // level 2.
        for (ProjectsTreeCache.Node n : mNode.children()) {
            mChildren.add(new TreeNode(n, mLevel + 1));
        }
    }

    public Long getId() {
        return mNode.id();
    }

    public String getTitle() {
        return mNode.title();
    }

    public boolean hasChildren() {
        return !mChildren.isEmpty();
    }

    public int getLevel() {
        return mLevel;
    }

    public int getNextLevel() {
        return mLevel + 1;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.mExpanded = expanded;
    }

    /**
     * Returns the live list built in the constructor, not a copy.
     */
    public ArrayList<TreeNode> getChildren() {
        return mChildren;
    }

    public boolean isAction() {
        return mNode.isAction();
    }

    public boolean isProject() {
        return mNode.isProject();
    }

    public int iconResId() {
        return mNode.icon();
    }

    public boolean isDone() {
        return mNode.isDone();
    }

    /**
     * Writes through to the shared cached node, so every wrapper of that node sees the change.
     */
    public void setDone(boolean b) {
        mNode.setDone(b);
    }
}
