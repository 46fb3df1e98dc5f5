/*
 * Shows one project's details in a fragment and, when several projects are passed in, a horizontal
 * tab strip for switching between them. The open helper puts the project list and the chosen
 * project into the Intent. onCreate reads them back, loads ProjectDetailFragment into the
 * container, then builds the tabs and toolbar listeners. project_id is shared state: it is set
 * from the extra and again by onTabClick, and the options menu reads it to launch the team,
 * subscriber or files screen for the project currently shown.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltadex.eyenakClient.Listeners.OnLikeListener
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.adapters.ProjectTabAdapter
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivityProjectDetailBinding
import com.taltadex.eyenakClient.fragments.ProjectDetailFragment
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.ProjectDetail
import com.taltadex.eyenakClient.viewModel.ProjectViewModel

class ProjectDetailActivity : BaseActivity<ActivityProjectDetailBinding, ProjectViewModel>(ProjectViewModel::class.java),
    View.OnClickListener, OnLikeListener {

    companion object {
        /**
         * The keys "projectList" and "projects" must match the ones getExtra reads. The model is
         * read back with getSerializableExtra, so it travels as a Serializable.
         */
        fun open(
            currActivity: Activity, arrProjects: ArrayList<ProjectDetail>, model: ProjectDetail,
        ) {
            val intent = Intent(currActivity, ProjectDetailActivity::class.java)
            intent.putExtra("projectList", arrProjects)
            intent.putExtra("projects", model)
            currActivity.startActivity(intent)
        }
    }

    private lateinit var tabAdapter: ProjectTabAdapter
    /**
     * Backs the tab strip. getExtra replaces it with the list from the Intent and sets each item's
     * isSelected flag.
     */
    private var arrProjects = arrayListOf<ProjectDetail>()
    private var project: ProjectDetail? = null
    private var dialog: AlertDialog? = null
    /**
     * Id that the options menu passes on. It starts empty, is filled by getExtra and is
     * overwritten by onTabClick.
     */
    private var project_id: String = ""
    private val currActivity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding.projectViewModel = viewModel
        getExtra()
        // getExtra must run first because it sets project. The !! throws if the "projects" extra
        // was not supplied.
        selectedTab(project!!)
        // initTabRecycler reads arrProjects, so it can only run after getExtra.
        initTabRecycler()
        initializer()
        setListener()


    }

    private fun setListener() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivOptions).setOnClickListener(this)
    }

    private fun initializer() {
        findViewById<ImageView>(R.id.ivOptions).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.projects)
    }

    /**
     * replace drops whatever fragment is already in the container, so switching tabs leaves one
     * detail fragment at a time. commit is asynchronous, so the swap happens on a later frame.
     */
    private fun changeFragment(tag: String, baseFragment: Fragment) {

        val manager = supportFragmentManager
        manager.beginTransaction().replace(R.id.container, baseFragment).commit()
    }

    private fun selectedTab(project: ProjectDetail) {
        changeFragment("",
            ProjectDetailFragment.create(model = project))
    }

    /**
     * With exactly one project the strip is hidden. Two or more give a horizontal list. An empty
     * list also takes the else branch and shows an empty strip.
     */
    private fun initTabRecycler() {
        if (arrProjects.size == 1) {
            findViewById<RecyclerView>(R.id.rvProjectsList).visibility = View.GONE
        } else {
            val linearLayoutManager = LinearLayoutManager(currActivity,
                LinearLayoutManager.HORIZONTAL,
                false)
            findViewById<RecyclerView>(R.id.rvProjectsList).layoutManager = linearLayoutManager
            tabAdapter = ProjectTabAdapter(currActivity, arrProjects)
            findViewById<RecyclerView>(R.id.rvProjectsList).adapter = tabAdapter
            tabAdapter.notifyDataSetChanged()
        }
    }

    private fun getExtra() {
        arrProjects = intent.getStringArrayListExtra("projectList") as ArrayList<ProjectDetail>
        project = intent.getSerializableExtra("projects") as ProjectDetail

        // Mark the shown project as selected in the tab list
        arrProjects.map { it.isSelected = it.id == project?.id }
        // The !! throws if the "projects" extra is missing.
        project_id = project!!.id
    }

    override fun onClick(v: View?) {
        // The !! throws on a null view. Only ivOptions and btnBack are registered, and other ids
        // fall through with no action.
        when (v!!.id) {
            R.id.ivOptions -> showMenu()
            R.id.btnBack -> onBackPressed()
        }
    }

    /**
     * Each call builds a fresh dialog and replaces the dialog field. Every option opens its screen
     * with the current project_id and then dismisses the dialog.
     */
    private fun showMenu() {
        val builder = AlertDialog.Builder(currActivity)
        val view = layoutInflater.inflate(R.layout.dialog_projects_menu, null, false)
        builder.setView(view)

        dialog = builder.create()
        dialog?.show()

        view.findViewById<LinearLayout>(R.id.llClose).setOnClickListener {
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvTeam).setOnClickListener {
            TeamMembersActivity.open(currActivity, project_id)
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvGuestUser).setOnClickListener {
            SubscribersActivity.open(currActivity, project_id)
            dialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvFiles).setOnClickListener {
            FilesActivity.open(currActivity, project_id)
            dialog?.dismiss()
        }


        // The window is adjusted after show(). The dialog is sized to its content and pinned to
        // the top of the screen. The transparent background means only the inflated layout's own
        // background shows.
        dialog?.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window!!.setGravity(Gravity.TOP)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    /**
     * Updates project_id so that menu actions target the tapped project, then swaps the detail
     * fragment to that project.
     */
    fun onTabClick(model: ProjectDetail) {
        project_id = model.id
        selectedTab(model)
    }

    override fun getLayout(): Int = R.layout.activity_project_detail

    /**
     * Both like callbacks are left empty in this activity.
     */
    override fun onLikeClickListener(post: Post, position: Int) {
    }

    override fun onLikeCountClickListener(post: Post, position: Int) {
    }


}
