/*
 * A view model that loads project details, post lists, likes, replies and single posts from
 * EyenakGuestRepo, and uploads images, each call in its own coroutine started on the inherited
 * scope. Every method follows the same path: the repository call runs inside try, and a thrown
 * exception posts its localized message to errorResponse and ends that coroutine. Otherwise the
 * result is type-checked on the main dispatcher. A value of the expected type goes to that
 * method's own LiveData, and any other value is posted as text to errorResponse. Like and unlike
 * instead report to successResponse unless the result is an IOException.
 */
package com.taltadex.eyenakClient.viewModel

import androidx.lifecycle.MutableLiveData
import com.taltadex.eyenakClient.base.BaseViewModel
import com.taltadex.eyenakClient.base.EyenakGuestRepo
import com.taltadex.eyenakClient.models.LikeData
import com.taltadex.eyenakClient.models.ListData
import com.taltadex.eyenakClient.models.Post
import com.taltadex.eyenakClient.models.UploadFile
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ProjectDetailViewModel : BaseViewModel() {


    /**
     * Holds the project detail result as an untyped list, so observers must cast the elements
     * themselves.
     */
    val liveDataProjectDetailRes    = MutableLiveData<List<Any>>()
    val liveDataProjectPostList     = MutableLiveData<ListData<Post>>()
    val liveDataProjectPostLikeList = MutableLiveData<LikeData>()
    val liveDataPostReplyList       = MutableLiveData<ListData<Post>>()
    /**
     * Receives the Post returned by postReply, not upload results, which go to liveDataFileUpload.
     */
    val liveDataImageData           = MutableLiveData<Post>()
    val liveDataRecentPostResp      = MutableLiveData<ListData<Post>>()
    val liveDataFileUpload          = MutableLiveData<UploadFile>()
    val liveDataPostDetail          = MutableLiveData<Post>()


    // Load particular project details
    fun fetchProjectDetail(id: String) {
        scope.launch {
            // The repository can return an error value instead of throwing, which is why the
            // result is type-checked below rather than trusted.
            val response = try {
                EyenakGuestRepo.getProjectDetails(id)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                // Ends only this coroutine, so liveDataProjectDetailRes keeps its previous value
                // after a failure.
                return@launch
            }

            withContext(Dispatchers.Main) {
                // Checks only that the result is a list; the cast to List<Any>? does not check the
                // element types.
                if (response is List<*>) {
                    // postValue delivers asynchronously even from the main dispatcher; if several
                    // values are posted before delivery, observers see only the last one.
                    liveDataProjectDetailRes.postValue(response as List<Any>?)
                } else {
                    // Any non-list result, including a null one, becomes its string form, so a
                    // null posts the text "null".
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }


    // Load recent posts
    fun fetchRecentPost(page: String) {
        scope.launch {
            val response = try {
                EyenakGuestRepo.getRecentUpdates(page)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }

            withContext(Dispatchers.Main) {
                // Generic types are erased at runtime, so a ListData of another element type
                // passes this check and fails only when its elements are read as Post.
                if (response is ListData<*>) {
                    liveDataRecentPostResp.postValue(response as ListData<Post>?)
                } else {
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }

    // Load particular project post list
    fun fetchProjectPost(id: Int, page: String) {
        scope.launch {
            val response = try {
                EyenakGuestRepo.getProjectPostList(id, page)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (response is ListData<*>) {
                    liveDataProjectPostList.postValue(response as ListData<Post>?)
                } else {
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }

    // Like project post
    fun likePost(id: Int, post_id: Int) {
        scope.launch {
            val response: Any? = try {
                // Both ids are converted to strings before the repository call.
                EyenakGuestRepo.getPostLike(id.toString(), post_id.toString())
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {
                // Only an IOException returned as a value counts as failure; any other value, null
                // included, is posted as text to successResponse.
                if (response is IOException) {
                    errorResponse.postValue(response.toString())
                } else {
                    successResponse.postValue(response.toString())
                }
            }
        }
    }


    // Dislike project post
    fun unLikePost(id: Int, post_id: Int) {
        scope.launch {
            val response: Any? = try {
                // Likes and unlikes share successResponse, so an observer cannot tell from that
                // LiveData alone which request finished.
                EyenakGuestRepo.getPostUnlike(id.toString(), post_id.toString())
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (response is IOException) {
                    errorResponse.postValue(response.toString())
                } else {
                    successResponse.postValue(response.toString())
                }
            }
        }
    }

    // Load the list of likes of a project post
    fun fetchProjectPostLikedList(project_id: String, post_id: String) {
        scope.launch {
            val response = try {
                EyenakGuestRepo.getPostLikedList(project_id, post_id)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {


                // LikeData is a concrete type, so the smart cast makes an unchecked cast
                // unnecessary here.
                if (response is LikeData) {
                    liveDataProjectPostLikeList.postValue(response)
                } else {
                    errorResponse.postValue(response.toString())
                }

            }
        }
    }


    // Load post reply list
    fun getPostReply(projectId: Int, postId: String, page: String) {
        scope.launch {
            val response = try {
                // projectId stays an Int while postId and page are passed on as strings.
                EyenakGuestRepo.getPostReplyList(projectId, postId, page)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (response is ListData<*>) {
                    liveDataPostReplyList.postValue(response as ListData<Post>?)
                } else {
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }

    // Upload project update and reply images
    fun uploadProjectFile(img: MultipartBody.Part) {
        scope.launch {
            val response = try {
                // The multipart part is passed to the repository unchanged; a successful result
                // arrives as an UploadFile.
                EyenakGuestRepo.fileUpload(img)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (response is UploadFile) {
                    liveDataFileUpload.postValue(response)
                } else {
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }

    // Post reply in fragment post detail
    fun postReply(projectId: String, message: String, imageMap: HashMap<String, String>, postId: String) {
        scope.launch {
            val response = try {
                // imageMap is passed through unchanged together with the message and both ids.
                EyenakGuestRepo.createReply(projectId, message, imageMap, postId)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }
            withContext(Dispatchers.Main) {
                // A Post result is published through liveDataImageData; any other value goes to
                // errorResponse as text.
                if (response is Post) {
                    liveDataImageData.postValue(response)
                } else {
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }

    // You can show post details using post id and project id
    fun fetchPostDetail(guest_project_id: Int, id:Int) {
        scope.launch {
            val response = try {
                // Looks up one post by its project id and post id; a Post result goes to
                // liveDataPostDetail.
                EyenakGuestRepo.getPostDetails(guest_project_id, id)
            } catch (ex: Exception) {
                errorResponse.postValue(ex.localizedMessage)
                return@launch
            }

            withContext(Dispatchers.Main) {

                if (response is Post) {
                    liveDataPostDetail.postValue(response)
                }
                else {
                    errorResponse.postValue(response.toString())
                }
            }
        }
    }

}
