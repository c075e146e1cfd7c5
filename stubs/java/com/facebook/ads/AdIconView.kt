// Stand-in for Audience Network's AdIconView: a plain empty container for an ad's icon; a MediaView,
// so it can be handed where a MediaView is asked for.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet

class AdIconView(context: Context, attrs: AttributeSet?) : MediaView(context, attrs)
