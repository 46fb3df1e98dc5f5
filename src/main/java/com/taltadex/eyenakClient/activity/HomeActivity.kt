/*
 * Shows the signed-in user's home screen, where one of two tabs is selected and a projects or
 * updates fragment is swapped into R.id.container while both tab headers are restyled. onCreate
 * binds the view model, loads the user's image from the stored login response, picks the opening
 * tab from the "flag" extra and then wires the click listeners. onStart reloads the image each
 * time the screen becomes visible. Other screens enter through open, and the header icons lead to
 * the profile and notification screens.
 */
package com.taltadex.eyenakClient.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.base.BaseActivity
import com.taltadex.eyenakClient.databinding.ActivityHomeBinding
import com.taltadex.eyenakClient.fragments.ProjectsFragment
import com.taltadex.eyenakClient.fragments.UpdatesFragment
import com.taltadex.eyenakClient.models.LoginApiResponse
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.FileUtils
import com.taltadex.eyenakClient.viewModel.HomeViewModel
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity<ActivityHomeBinding, HomeViewModel>(HomeViewModel::class.java), View.OnClickListener {
    private val currActivity: Activity = this
    // Holds the last "flag" extra read by getExtra; selectTab takes its own parameter of the same
    // name and does not read this field.
    private var flag:Int=0;


    override fun getLayout(): Int {
        return R.layout.activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.homeViewModel = viewModel
        setData()
        getExtra()
        setListener()
    }

    override fun onStart() {

        super.onStart()
        setData()
    }

    private fun getExtra() {
        // A missing extra yields 0, which matches neither branch, so getExtra selects no tab and
        // places no fragment.
        flag= intent.getIntExtra("flag",0)
        when(flag)
        {
            1->{
                selectTab(1)

            }
            2->{
                selectTab(2)
            }
        }
    }

    private fun selectTab(flag:Int) {
       // Reset both tabs to the default state before applying the selection
       rlProjects.setBackgroundResource(R.drawable.projects_select_bg);
       tvProjects.setTextColor(ContextCompat.getColor(currActivity,R.color.colorPrimary))
       rlRecentUpdates.setBackgroundResource(R.drawable.updates_unselect_bg);
       tvUpdates.setTextColor(ContextCompat.getColor(currActivity,R.color.colorWhite))
       // The reset above already equals the case 1 styling, so 1 re-applies it and 2 overrides it;
       // any other value keeps the Projects styling without changing the fragment.
       when(flag)
       {
           1->{
               rlProjects.setBackgroundResource(R.drawable.projects_select_bg);
               tvProjects.setTextColor(ContextCompat.getColor(currActivity,R.color.colorPrimary))
               rlRecentUpdates.setBackgroundResource(R.drawable.updates_unselect_bg);
               tvUpdates.setTextColor(ContextCompat.getColor(currActivity,R.color.colorWhite))
               changeFragment("",ProjectsFragment())
           }
           2->{
               rlProjects.setBackgroundResource(R.drawable.projects_unselect_bg);
               tvProjects.setTextColor(ContextCompat.getColor(currActivity,R.color.colorWhite))
               rlRecentUpdates.setBackgroundResource(R.drawable.updates_select_bg);
               tvUpdates.setTextColor(ContextCompat.getColor(currActivity,R.color.colorPrimary))
               changeFragment("",UpdatesFragment())
           }
       }
    }

    private fun setData() {
        // With no stored user details the let block is skipped and ivUser keeps whatever image the
        // layout gave it.
        val userDetails: LoginApiResponse? = AppPreferences.getInstance(currActivity).getUserDetails()
        userDetails?.let {
            // The URL is the fixed base from Constants followed directly by the stored
            // profile_image value, with no separator added here.
            val headerImage =Constants.USER_IMAGE_URL+ it.user.profile_image
            FileUtils.setPicassoImage(headerImage, ivUser, R.drawable.ic_user)
        }



    }
    private fun changeFragment(tag: String, fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
        )
        // replace removes whatever fragment the container holds, so tapping the already selected
        // tab still swaps in a fresh instance.
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }
    private fun setListener() {
        ivUser.setOnClickListener(this)
        imageView.setOnClickListener(this)
        rlRecentUpdates.setOnClickListener(this)
        rlProjects.setOnClickListener(this)
    }

    companion object {
        fun open(currActivity: Activity,flag:Int) {

            val intent = Intent(currActivity, HomeActivity::class.java)
            intent.putExtra("flag",flag);
            // CLEAR_TASK together with NEW_TASK empties the current task, so Back from this screen
            // does not return to the caller, such as the login screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            currActivity.startActivity(intent)

        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
          R.id.ivUser ->  ProfileActivity.open(currActivity)
          R.id.imageView ->  NotificationActivity.open(currActivity)
          R.id.rlProjects ->  selectTab(1)
          R.id.rlRecentUpdates ->  selectTab(2)
        }
    }
}
