// Stand-in for LitePal's FindMultiCallback (not served): only the members this app calls.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
    <T> void onFinish(List<T> t);
}
