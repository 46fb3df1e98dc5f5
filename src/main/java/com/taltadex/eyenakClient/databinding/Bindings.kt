/*
 * Holds the variables each screen sets on its layout binding. Only the sign-in binding has logic:
 * it copies typed text into its view model's LiveData fields. The other classes just store what
 * the screens set, and several have no variables at all. The forgot-password binding keeps its two
 * values private and takes them through setter methods rather than public properties.
 */
package com.taltadex.eyenakClient.databinding

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.R
import com.taltadex.eyenakClient.activity.CreatePasswordActivity
import com.taltadex.eyenakClient.activity.ForgetPasswordActivity
import com.taltadex.eyenakClient.activity.LoginActivity
import com.taltadex.eyenakClient.viewModel.HomeViewModel
import com.taltadex.eyenakClient.viewModel.LoginViewModel
import com.taltadex.eyenakClient.viewModel.ProfileViewModel
import com.taltadex.eyenakClient.viewModel.ProjectDetailViewModel
import com.taltadex.eyenakClient.viewModel.ProjectViewModel
import com.taltadex.eyenakClient.viewModel.UtilityViewModel

/**
 * One binding per layout, holding the variables the screens set. DataBindingUtil finds each by
 * its layout's name.
 */
class ActivityLoginBinding(root: View) : ViewDataBinding(root) {
    var loginActivity: LoginActivity? = null

    /**
     * Two-way binding of the sign-in form: what is typed into the three fields goes into the view
     * model's companyDomain, email and password.
     */
    var loginViewModel: LoginViewModel? = null
        set(value) {
            // Each non-null assignment attaches new listeners without removing earlier ones. After
            // two assignments, every keystroke writes to both view models.
            field = value
            if (value != null) {
                bindText(R.id.etCompany, value.companyDomain)
                bindText(R.id.etEmail, value.email)
                bindText(R.id.etPassword, value.password)
            }
        }

    /**
     * Looks the field up by id under root, so the layout must hold all three ids. A missing one
     * makes findViewById give null, and the call then throws.
     */
    private fun bindText(id: Int, target: MutableLiveData<String>) {
        root.findViewById<EditText>(id).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit stores the whole current text, e.g. typing "ab" stores "a" and then
                // "ab". A null Editable would store the string "null". Setting value needs the
                // main thread, where TextWatcher callbacks run.
                target.value = s.toString()
            }
        })
    }
}

class ActivityForgetPasswordBinding(root: View) : ViewDataBinding(root) {
    private var forgetViewModel: UtilityViewModel? = null
    private var forgetActivity: ForgetPasswordActivity? = null

    fun setForgetViewModel(viewModel: UtilityViewModel?) {
        forgetViewModel = viewModel
    }

    fun setForgetActivity(activity: ForgetPasswordActivity?) {
        forgetActivity = activity
    }
}

class ActivityCheckEmailBinding(root: View) : ViewDataBinding(root)

class ActivityCreatePasswordBinding(root: View) : ViewDataBinding(root) {
    var createViewModel: UtilityViewModel? = null
    var passwordActivity: CreatePasswordActivity? = null
}

class ActivityChangePasswordBinding(root: View) : ViewDataBinding(root)

class ActivitySplashBinding(root: View) : ViewDataBinding(root)

class ActivityHomeBinding(root: View) : ViewDataBinding(root) {
    var homeViewModel: HomeViewModel? = null
}

class ActivityProfileBinding(root: View) : ViewDataBinding(root) {
    var profileViewModel: ProfileViewModel? = null
}

class ActivityNotificationBinding(root: View) : ViewDataBinding(root)

class ActivityFilesBinding(root: View) : ViewDataBinding(root)

class ActivityPostReplyBinding(root: View) : ViewDataBinding(root)

class ActivityProjectDetailBinding(root: View) : ViewDataBinding(root) {
    var projectViewModel: ProjectViewModel? = null
}

class ActivitySubscribersBinding(root: View) : ViewDataBinding(root)

class ActivityTeamMembersBinding(root: View) : ViewDataBinding(root)

/**
 * The projects fragment's binding holds the same view-model type as the home activity's binding.
 */
class FragmentProjectsBinding(root: View) : ViewDataBinding(root) {
    var homeViewModel: HomeViewModel? = null
}

class FragmentProjectDetailBinding(root: View) : ViewDataBinding(root) {
    var projectDetailFragmentViewModel: ProjectDetailViewModel? = null
}

class FragmentUpdatesBinding(root: View) : ViewDataBinding(root)
