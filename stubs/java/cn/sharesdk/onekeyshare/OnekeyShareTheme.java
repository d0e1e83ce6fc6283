// Stand-in for ShareSDK's OnekeyShareTheme (look of the share screen).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
