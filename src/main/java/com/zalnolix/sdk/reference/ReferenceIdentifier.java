/*
 * Holds an authority, a code and an optional version, set only by the constructors; getCodeSpace
 * joins the first two, so EPSG with "4326" gives "EPSG:4326".
 */
package com.zalnolix.sdk.reference;

public class ReferenceIdentifier {

    private Authority mAuthority;

    private String mCode;

    private String mVersion;

    public ReferenceIdentifier(final Authority authority, final String code) {
        // This form leaves the version null.
        this(authority, code, null);
    }

    public ReferenceIdentifier(final Authority authority, final String code, String version) {
        mAuthority = authority;
        mCode = code;
        mVersion = version;
    }

    /**
     * 返回"授权机构:代码"形式的字符串，无授权机构时只返回代码
     */
    public String getCodeSpace() {
        if (mAuthority != null) {
            return mAuthority.name() + ":" + mCode;
        } else {
            return mCode;
        }
    }

    // 授权机构
    public Authority getAuthority() {
        return mAuthority;
    }

    // 代码
    public String getCode() {
        return mCode;
    }

    // 版本
    public String getVersion() {
        return mVersion;
    }
}
