/*
 * Loads project data through EyenakGuestRepo in coroutines on the inherited scope and publishes it
 * through LiveData. Each fetch sends a thrown exception's message to errorResponse; otherwise, on
 * the main dispatcher, it posts the result if it has the expected type, or its string form as an
 * error.
 */
package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.ProjectDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel:BaseViewModel() {

    /**
     * Set only by fetchProjectsList.
     */
    val liveDataProjectsListRes=MutableLiveData<List<ProjectDetail>>()
    /**
     * Set only by fetchProjectsDetailList.
     */
    val liveDataProjectDetailList=MutableLiveData<ListData<ProjectDetail>>()


      fun fetchProjectsList(){
          scope.launch {
              val response = try {
                  EyenakGuestRepo.fetchProjectList()
              } catch (e: Exception) {
                  errorResponse.postValue(e.localizedMessage)
                  // Ends the coroutine so only the error message is posted.
                  return@launch
              }

              withContext(Dispatchers.Main)
              {
                  // Any non-list result is reported as text through errorResponse.
                  if (response is List<*>)
                  {
                      liveDataProjectsListRes.postValue(response)
                  }
                  else errorResponse.postValue(response.toString())
              }
          }
    }


    /**
     * Each call starts its own coroutine, so overlapping calls may post in either order.
     */
    fun fetchProjectsDetailList(page:String){
          scope.launch {
              val response = try {
                  EyenakGuestRepo.getProjectslistDetail(page)
              } catch (e: Exception) {
                  errorResponse.postValue(e.localizedMessage)
                  return@launch
              }

              withContext(Dispatchers.Main)
              {
                  if (response is ListData<*>)
                  {
                      liveDataProjectDetailList.postValue(response)
                  }
                  else errorResponse.postValue(response.toString())
              }
          }
    }




}
