package app.consult.view;

import com.ixnelin.moment.entity.CommentBean;
import com.ixnelin.moment.entity.LikeBean;
import com.ixnelin.moment.entity.NewsBean;

import java.util.List;

/**
 * Receives results of moment, like and comment operations; one callback per completed load, add,
 * cancel or delete, or an error message.
 */
public interface MomentCallback {
   void onLikeAdded(LikeBean like);

   void onCommentsLoaded(List<CommentBean> comments);

   void onCommentsLoadedFor(String newsId, List<CommentBean> comments);

   void onLikeCancelled(LikeBean like);

   void onError(String message);

   void onNewsLoaded(NewsBean news);

   void onCommentAdded(CommentBean comment);

   void onCommentDeleted(CommentBean comment);

   void onNewsListLoaded(List<NewsBean> newsList);
}
