/*
 * Callback contract for a like result, an error message, or a loaded news item.
 */
package app.consult.view;

import com.ixnelin.moment.entity.LikeBean;
import com.ixnelin.moment.entity.NewsBean;

public interface LikeNewsListener {
   void onLike(LikeBean like);

   void onError(String error);

   void onNewsLoaded(NewsBean newsBean);
}
