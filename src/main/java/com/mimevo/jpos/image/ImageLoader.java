/*
 * Gives the jpos image package the Android image loader unchanged, adding no members.
 */
package com.mimevo.jpos.image;

import com.mimevo.image.android.AndroidImageLoader;

public class ImageLoader extends AndroidImageLoader
{

}
