package au.com.valretor.tr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.ProjectsTreeCache;
import au.com.valretor.tr.fragments.AbstractFormFragment;
import au.com.valretor.tr.fragments.TreeNode;
import au.com.valretor.tr.provider.db.ActionsHelper;

import com.actionbarsherlock.view.Menu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation screen showing the projects tree, with sub-projects and actions under their project.
 * A tap on a project expands or collapses it and a long press opens its form; a tap on an action
 * opens its form, and its done box ticks it.
 */
public class ProjectsActivity extends AbstractNavActivity {

    /**
     * Indent of each tree level, in dp.
     */
    private static final int LEVEL_INDENT_DP = 24;

    private final ArrayList<TreeNode> mTopNodes = new ArrayList<TreeNode>();
    /**
     * The rows on show: the top nodes and, under each expanded node, its children.
     */
    private final ArrayList<TreeNode> mShownNodes = new ArrayList<TreeNode>();
    private NodesAdapter mNodesAdapter;
    private int mLevelIndentPx;

    /**
     * The cache is reset by the sync, off the UI thread, so the tree is rebuilt on the UI thread.
     */
    private final PropertyChangeListener mResetListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTree();
                }
            });
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_projects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLevelIndentPx = (int) (LEVEL_INDENT_DP * getResources().getDisplayMetrics().density);

        mNodesAdapter = new NodesAdapter();

        ListView listView = (ListView) findViewById(R.id.projects_listview);
        listView.setAdapter(mNodesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                TreeNode node = mShownNodes.get(pos);
                if (node.isProject()) {
                    node.setExpanded(!node.isExpanded());
                    showTree();
                } else {
                    view(ActionFormActivity.class, node);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                TreeNode node = mShownNodes.get(pos);
                // Not consumed for an action, so the press ends as a tap.
                if (node.isProject()) {
                    view(ProjectFormActivity.class, node);
                    return true;
                }
                return false;
            }
        });

        // Done ticks may have changed in other screens since the tree was cached.
        ProjectsTreeCache.instance().resetCache();
        loadTree();

        ProjectsTreeCache.instance().addResetListener(mResetListener);
    }

    @Override
    protected void onDestroy() {
        ProjectsTreeCache.instance().removeResetListener(mResetListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the node's form in view mode.
     */
    private void view(Class<?> formActivity, TreeNode node) {
        Intent intent = new Intent(this, formActivity);
        intent.putExtra("id", node.getId().longValue());
        intent.putExtra("mode", AbstractFormFragment.Mode.VIEW.name());
        startActivity(intent);
    }

    /**
     * Wraps the cache's top projects afresh, so every node starts collapsed.
     */
    private void loadTree() {
        mTopNodes.clear();
        for (ProjectsTreeCache.Node node : ProjectsTreeCache.instance().getTopProjects()) {
            mTopNodes.add(new TreeNode(node, 0));
        }
        showTree();
    }

    private void showTree() {
        mShownNodes.clear();
        addShownNodes(mTopNodes);
        mNodesAdapter.notifyDataSetChanged();
    }

    private void addShownNodes(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            mShownNodes.add(node);
            if (node.isExpanded()) {
                addShownNodes(node.getChildren());
            }
        }
    }

    /**
     * One row per shown node, indented by its level. Only action rows show the done box; it stays
     * INVISIBLE on project rows so titles line up.
     */
    private final class NodesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShownNodes.size();
        }

        @Override
        public Object getItem(int position) {
            return mShownNodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mShownNodes.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_item_project_node, parent, false);
            }

            TreeNode node = mShownNodes.get(position);

            view.setPadding(node.getLevel() * mLevelIndentPx, view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom());

            CheckBox cbDone = (CheckBox) view.findViewById(R.id.node_done);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.node_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.node_title);

            if (node.isAction()) {
                cbDone.setChecked(node.isDone());
                // Rows are recycled, so the listener is set on each bind for this row's node.
                cbDone.setOnClickListener(new DoneClickHandler(node));
                cbDone.setVisibility(View.VISIBLE);
            } else {
                cbDone.setOnClickListener(null);
                cbDone.setVisibility(View.INVISIBLE);
            }
            ivIcon.setImageResource(node.iconResId());
            tvTitle.setText(node.getTitle());

            return view;
        }
    }

    /**
     * Writes the tick to the database and to the cached node, so the tree shows it until the next
     * rebuild.
     */
    private static final class DoneClickHandler implements View.OnClickListener {

        private final TreeNode mNode;

        public DoneClickHandler(TreeNode node) {
            mNode = node;
        }

        @Override
        public void onClick(View view) {
            boolean done = ((CheckBox) view).isChecked();
            ActionsHelper.updateDone(mNode.getId(), done ? 1 : 0);
            mNode.setDone(done);
        }
    }
}
