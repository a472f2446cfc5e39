// Stand-in for the maker's promotion SDK (not served here): it has no promoted apps.
package net.fenvaro.android.xmlparser;

public class GiftEntity {
}
