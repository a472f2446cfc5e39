// Stand-in for the maker's promotion SDK (not served here): it has no promoted apps.
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface LoadAppInfoListener {
    void onAppInfoLoaded(ArrayList<GiftEntity> resList);
}
