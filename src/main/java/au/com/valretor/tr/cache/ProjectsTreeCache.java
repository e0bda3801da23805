/*
 * Builds and holds, in one process-wide instance, a tree of projects and actions read from the
 * app's content provider. The first getTopProjects call, and the first after each resetCache,
 * builds a Cache. It reads every project and every action that has a parent into a map keyed by
 * id, links each node under the node its parent id names, then sorts each child list by ordinal.
 * resetCache drops that Cache and notifies listeners registered through addResetListener, so the
 * next getTopProjects rebuilds from the provider. Node is the public view of a tree entry, and
 * RootNode, ProjectNode and ActionNode supply its behaviour.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.model.ActionHelper;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.provider.db.Actions;
import au.com.valretor.tr.provider.db.Projects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableList;

/**
 * Provides a cache for a tree of Projects and Actions (all Actions belong
 * to a Project).
 *
 */
public class ProjectsTreeCache {

    private static final String TAG = "ProjectsTreeCache";

    /**
     * Property name sent with each reset event; listeners get false as the old value and true as
     * the new one.
     */
    private static final String PROP_RESET = "reset";

    private static ProjectsTreeCache sInstance;

    /**
     * Orders siblings by ascending ordinal, and project and action nodes read a null ordinal as 0,
     * so ordinals 3, null and 1 sort as null, 1, 3. Collections.sort is stable, so ties keep the
     * order in which add was called, which follows HashMap iteration.
     */
    private final static Comparator<Node> NODE_COMPARATOR = new Comparator<Node>() {
        @Override
        public int compare(Node lhs, Node rhs) {
            return Integer.valueOf(
                    lhs.ordinal()
                    ).compareTo(
                            rhs.ordinal()
                            );
        }
    };

    /**
     * Null until the first getTopProjects and again after each resetCache; it is read and written
     * only under this object's lock.
     */
    private Cache mCache;

    private final PropertyChangeSupport mPcs = new PropertyChangeSupport(this);

    /**
     * Creates the single instance on first call; synchronizing on the class means concurrent first
     * calls still create only one.
     */
    public static synchronized ProjectsTreeCache instance() {
        if (null == sInstance) {
            sInstance = new ProjectsTreeCache();
        }
        return sInstance;
    }

    /* Private singleton constructor */
    private ProjectsTreeCache() {
    }

    public void addResetListener(PropertyChangeListener l) {
        mPcs.addPropertyChangeListener(l);
    }

    public void removeResetListener(PropertyChangeListener l) {
        mPcs.removePropertyChangeListener(l);
    }

    /**
     * Discarding the Cache instead of reloading it defers the provider queries to the next
     * getTopProjects. The event fires on the caller's thread while this object's lock is held, and
     * since false and true differ, PropertyChangeSupport delivers it on every call.
     */
    public synchronized void resetCache() {
        mCache = null;
        mPcs.firePropertyChange(PROP_RESET, false, true);
    }

    /**
     * Builds the tree on first use and returns the root's own child list of top-level nodes in
     * ordinal order. A later resetCache replaces the Cache but leaves a list returned earlier as
     * it was.
     */
    public synchronized List<Node> getTopProjects() {
        prepareCache();
        return mCache.mRootNode.children;
    }

    private void prepareCache() {
        if (null == mCache) {
            mCache = new Cache();
            mCache.load();
        }
    }

    /**
     * One snapshot of the tree: the id-to-node map and the synthetic root that top-level nodes
     * hang from.
     */
    private final class Cache {
        private final Map<Long,Node> mNodeMap = new HashMap<>();
        private final RootNode mRootNode = new RootNode();

        /**
         * Both queries must finish before initTree, because linking a node needs its parent in the
         * map whichever query returned it. Clearing first makes a repeat call start from empty
         * instead of adding duplicates.
         */
        public synchronized void load() {
            mRootNode.clear();
            mNodeMap.clear();
            loadProjects();
            loadActions();
            initTree();
        }

        private void loadProjects() {
            Uri uri = Projects.CONTENT_URI;
            ContentResolver cr = App.context().getContentResolver();
            // No projection, selection or sort order: all columns of all projects, in the
            // provider's default order.
            Cursor cursor = cr.query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                Project project = new Project(cursor);
                mNodeMap.put(project.getId(), new ProjectNode(project));
            }
            cursor.close();
        }

        private void loadActions() {
            Uri uri = Actions.CONTENT_URI;
            ContentResolver cr = App.context().getContentResolver();
            // Only actions whose parent_id is set are read, so every action node has a parent id
            // and never lands directly under the root.
            Cursor cursor = cr.query(uri, null, "parent_id NOT NULL", null, null);
            while (cursor.moveToNext()) {
                Action action = new Action(cursor);
                mNodeMap.put(action.getId(), new ActionNode(action));
            }
            cursor.close();
        }

        private void initTree() {
            // add the nodes to parent child tree structure (one level deep)
            for (Node node : mNodeMap.values()) {
                // A null parent id marks a top-level project; the root node itself is never in the
                // map.
                Long parentId = node.parentId();
                if (null == parentId) {
                    mRootNode.add(node); // node is a top level node
                } else {
                    // Each node is attached to its direct parent, so a project whose parent id
                    // names another project nests under it and depth follows the parent chain.
                    Node parentNode = mNodeMap.get(parentId);
                    if (null != parentNode) {
                        parentNode.add(node); // node is added to parent
                    } else {
                        // A node whose parent is absent is only logged; it stays in the map but is
                        // unreachable from getTopProjects.
                        String itemType = node.isAction() ? "action" : "project";
                        Log.e(TAG, "MISSING PROJECT PARENT (" + parentId + ") OF " + itemType + " (" + node.id() + ")");
                    }
                }
            }
            // sort them
            for (Node node : mNodeMap.values()) {
                // Sorting after every add is done means each child list is sorted once; action
                // nodes ignore the call.
                node.sort();
            }
            // The root is not in the map, so it is sorted on its own.
            mRootNode.sort();
        }
    }

    /**
     * Common view of a tree entry. Equality and hashCode use only id, so two nodes of different
     * kinds with the same id count as equal.
     */
    public abstract static class Node {
        abstract void add(Node node);
        abstract void sort();
        abstract int ordinal();
        public final boolean equals(Object object) {
            Node that = (Node) object;
            return id() == that.id();
        }
        public final int hashCode() {
            return Long.valueOf(id()).hashCode();
        }
        public abstract String title();
        public abstract long id();
        public abstract boolean isProject();
        public abstract boolean isAction();
        public abstract boolean isDone();
        public abstract void setDone(boolean done);
        public abstract boolean isLeaf();
        public abstract Long parentId();
        public abstract List<Node> children();
        public abstract int icon();
    }

    /**
     * Synthetic parent of all top-level projects: id 0, no parent, empty title and never done, and
     * setDone does nothing.
     */
    private static final class RootNode extends Node {
        final List<Node> children = new ArrayList<>();
        @Override
        public long id()                { return 0; }
        @Override
        int ordinal()                   { return 0; }
        @Override
        public boolean isAction()       { return false; }
        @Override
        public boolean isProject()      { return false; }
        @Override
        public boolean isLeaf()         { return children.isEmpty(); }
        /**
         * Wraps the list read-only for callers, while add, sort and clear change the same backing
         * list.
         */
        @Override
        public List<Node> children()    { return unmodifiableList(children); }
        @Override
        void add(Node node)             { children.add(node); }
        @Override
        void sort()                     { Collections.sort(children, NODE_COMPARATOR); }
        @Override
        public Long parentId()          { return null; }
        void clear()                    { children.clear(); }
        @Override
        public String title()           { return ""; }
        @Override
        public int icon()               { return R.drawable.light_folder_tabs; }
        @Override
        public boolean isDone()         { return false; }
        @Override
        public void setDone(boolean d)   { }
    }

    /**
     * Wraps a project; the constructor rejects null so every accessor can read the project
     * directly. Children are added only by initTree.
     */
    private static final class ProjectNode extends Node {
        final Project project;
        final List<Node> children;
        ProjectNode(Project project) {
            if (null == project) {
                throw new IllegalArgumentException("Project can not be null.");
            }
            this.project = project;
            this.children = new ArrayList<>();
        }
        @Override
        public long id()                { return project.getId(); }
        @Override
        int ordinal()                   { Integer o = project.getOrdinal(); return (o == null) ? 0 : o; }
        @Override
        public boolean isAction()       { return false; }
        @Override
        public boolean isProject()      { return true; }
        @Override
        public boolean isLeaf()         { return children.isEmpty(); }
        @Override
        public List<Node> children()    { return unmodifiableList(children); }
        @Override
        void add(Node node)             { children.add(node); }
        @Override
        void sort()                     { Collections.sort(children, NODE_COMPARATOR); }
        @Override
        public Long parentId()          { return project.getParentId(); }
        @Override
        public String title()           { return project.getTitle(); }
        @Override
        public int icon()               { return R.drawable.light_folder_tabs; }
        @Override
        public boolean isDone()         { return false; }
        @Override
        public void setDone(boolean d)   { }
    }

    /**
     * Leaf wrapping an action: it has no children, ignores add and sort, and passes the icon and
     * done state through ActionHelper.
     */
    private static final class ActionNode extends Node {
        final Action action;
        ActionNode(Action action) {
            this.action = action;
        }
        @Override
        public long id()                { return action.getId(); }
        @Override
        int ordinal()                   { Integer o = action.getOrdinal(); return (o == null) ? 0 : o; }
        @Override
        public boolean isAction()       { return true; }
        @Override
        public boolean isProject()      { return false; }
        @Override
        public boolean isLeaf()         { return true; }
        @Override
        public List<Node> children()    { return emptyList(); }
        @Override
        void add(Node node)              { }
        @Override
        void sort()                     { }
        @Override
        public Long parentId()          { return action.getParentId(); }
        @Override
        public String title()           { return action.getTitle(); }
        @Override
        public int icon()               { return ActionHelper.getIconResId(action); }
        @Override
        public boolean isDone()         { return action.isDone(); }
        /**
         * Changes the done state through ActionHelper; the tree's order and structure are not
         * rebuilt.
         */
        @Override
        public void setDone(boolean d)   { ActionHelper.setDone(action, d); }
    }

}
