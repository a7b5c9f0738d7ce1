package app.popup

import android.view.View
import android.widget.Toast
import app.popup.menu.PopupMenu
import app.util.findActivityLaunchable
import com.netease.buff.core.network.MessageResult
import com.netease.buff.topic.TopicPostEvents
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.ui.TopicPostModifyActivity
import topic.request.TopicPostRecommendRequest
import topic.request.TopicPostStateRequest
import util.CoroutineLauncher

/** Shows a topic post's "more" menu and carries out the chosen action. */
object PostMenuPresenter {

    /**
     * Shows [actions] under [anchor] for [post]. FOLLOW_DELETE hands over to [onFollowDelete], EDIT
     * opens the post's editor, RECOMMEND / UNRECOMMEND send the recommend state and update the post
     * on success, DELETE changes the post's state to deleted and tells the post lists; the other
     * actions have no handler here yet.
     */
    fun show(actions: List<PopupMenu.PostActionType>, anchor: View, post: BuffTopicPost, onFollowDelete: (() -> Unit)? = null) {
        PopupMenu.show(anchor.context, anchor, actions, post) { view, type, item ->
            when (type) {
                PopupMenu.PostActionType.FOLLOW_DELETE -> onFollowDelete?.invoke()
                PopupMenu.PostActionType.EDIT -> TopicPostModifyActivity.launch(view.context.findActivityLaunchable(), item)
                PopupMenu.PostActionType.RECOMMEND, PopupMenu.PostActionType.UNRECOMMEND -> {
                    val recommend = type == PopupMenu.PostActionType.RECOMMEND
                    CoroutineLauncher.launch {
                        val result = TopicPostRecommendRequest(item.id, recommend).execute()
                        if (result is MessageResult<*>) {
                            Toast.makeText(view.context, result.message, Toast.LENGTH_SHORT).show()
                        } else {
                            item.recommendDisplay = recommend
                            TopicPostEvents.update(item)
                        }
                    }
                }
                PopupMenu.PostActionType.DELETE -> CoroutineLauncher.launch {
                    val result = TopicPostStateRequest(item.id, TopicPostStateRequest.DELETED).execute()
                    if (result is MessageResult<*>) {
                        Toast.makeText(view.context, result.message, Toast.LENGTH_SHORT).show()
                    } else {
                        TopicPostEvents.delete(item.id)
                    }
                }
                else -> Unit
            }
        }
    }
}
