/*
 * Orders users by their letter field for grouped lists.
 */
package app.util2;

import com.ixnelin.moment.entity.user.BaseUserBean;

import java.util.Comparator;

/** Sorts by letter, keeping "@" entries first and "#" entries last. */
public class LetterComparator implements Comparator<BaseUserBean> {
    @Override
    public int compare(BaseUserBean a, BaseUserBean b) {
        try {

            if (a.getLetter().equals(b.getLetter())) {
                return 0;
            }
            // Checked before the reverse case, so "@" against "#" gives -1, and otherwise plain
            // string order applies.
            if ((a.getLetter().equals("@"))
                    || (b.getLetter().equals("#"))) {
                return -1;
            } else if ((b.getLetter().equals("@"))
                    || (a.getLetter().equals("#"))) {
                return 1;
            } else {
                return a.getLetter().compareTo(b.getLetter());
            }
        } catch (Exception e) {
            // A null user or letter throws above and the pair counts as equal.
            return 0;
        }
    }
}
