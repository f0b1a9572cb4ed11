/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable).
 * The real view decodes the picture at a URI itself, GIFs in a native Android library that no JVM can load.
 * Here it is a plain ImageView with the constructors that layouts and code use, whose setImageURI decodes
 * a file:// picture with BitmapFactory (a GIF gives its first frame) and hands other URIs to ImageView.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView
{
	public GifImageView(Context context)
	{
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageURI(Uri uri)
	{
		if (null != uri && "file".equals(uri.getScheme()))
		{
			setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
			return;
		}
		super.setImageURI(uri);
	}
}
