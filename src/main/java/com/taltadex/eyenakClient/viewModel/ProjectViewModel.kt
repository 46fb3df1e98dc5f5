/*
 * Loads a project's team members, subscribers and paged file list from EyenakGuestRepo and hands
 * them to observers through LiveData. Each method launches a coroutine on the inherited scope,
 * calls the repository, then switches to Dispatchers.Main to route the result. A result of the
 * expected type goes to that method's own LiveData. Any other non-Unit result, and the message of
 * any caught exception, goes to the shared errorResponse.
 */
package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.Files
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Subscribers
import com.taltadex.eyenakClient.models.TeamMembers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProjectViewModel : BaseViewModel() {

    /**
     * These three fields receive only successful results; failures from all three methods land in
     * errorResponse instead.
     */
    val liveDataTeamListResp = MutableLiveData<List<TeamMembers>>()
    val liveDataSubscribersListResp = MutableLiveData<List<Subscribers>>()
    val liveDataFilesListResp = MutableLiveData<ListData<Files>>()

    fun getProjectUsers(project_id: String) {
        scope.launch {
            // The result is typed Any: the repository's list on success, or any other object,
            // whose toString() is then posted as the error; Unit, after a caught failure, is not.
            val projectRes = try {
                EyenakGuestRepo.getProjectTeam(project_id)
            } catch (e: Exception) {
                errorResponse.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                when (projectRes) {
                    is List<*> -> {
                        (projectRes as? List<TeamMembers>)?.let { liveDataTeamListResp.postValue(it) }
                    }
                    !is Unit -> errorResponse.postValue(projectRes.toString())
                }
            }

        }
    }

    /**
     * Follows the same success, error and Unit routing as getProjectUsers, only with Subscribers.
     */
    fun getProjectSubscribers(projectId: String) {
        scope.launch {
            val projectRes = try {
                EyenakGuestRepo.getProjectSubscribers(projectId)
            } catch (e: Exception) {
                errorResponse.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                when (projectRes) {
                    is List<*> -> {
                        (projectRes as? List<Subscribers>)?.let { liveDataSubscribersListResp.postValue(it) }
                    }
                    !is Unit -> errorResponse.postValue(projectRes.toString())
                }
            }

        }
    }
    /**
     * The page value is passed to the repository unchanged, so each call replaces the LiveData
     * with that one page rather than adding to earlier pages.
     */
    fun getProjectFilesList(projectId: String, page: String) {
        scope.launch {
            val projectRes = try {
                EyenakGuestRepo.getProjectFiles(projectId, page)
            } catch (e: Exception) {
                errorResponse.postValue(e.localizedMessage)
            }
            withContext(Dispatchers.Main) {
                when (projectRes) {
                    is ListData<*> -> {
                        (projectRes as? ListData<Files>)?.let { liveDataFilesListResp.postValue(it) }
                    }
                    !is Unit -> errorResponse.postValue(projectRes.toString())
                }
            }

        }
    }
}
