// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (the real SDK can't be had
// here). The app uses it only as the type of a share's image.
package com.umeng.socialize.media;

public class UMImage {
}
