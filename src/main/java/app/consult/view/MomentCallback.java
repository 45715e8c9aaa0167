package app.consult.view;

import com.ixnelin.moment.entity.CommentBean;
import com.ixnelin.moment.entity.LikeBean;
import com.ixnelin.moment.entity.NewsBean;

import java.util.List;

/**
 * Receives results of news, like and comment requests: one callback per completed load, added
 * comment or reply, or like change, or an error message.
 */
public interface MomentCallback {
   void onNewsLikeChanged(LikeBean like);

   void onCommentsLoaded(List<CommentBean> comments);

   void onCommentsLoadedFor(String newsId, List<CommentBean> comments);

   void onCommentLikeChanged(LikeBean like);

   void onError(String message);

   void onNewsLoaded(NewsBean news);

   void onCommentAdded(CommentBean comment);

   void onReplyAdded(CommentBean comment);

   void onNewsListLoaded(List<NewsBean> newsList);
}
