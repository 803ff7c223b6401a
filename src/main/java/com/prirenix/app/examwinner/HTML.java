/*
 * Turns question HTML into styled text and loads inline images from app storage, under the folder
 * of the subject held in the static currentSubject. That field must be set before the call, or no
 * images appear.
 */
package com.prirenix.app.examwinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.prirenix.app.examwinner.subject.model.SubjectItem;

public class HTML {

	public static SubjectItem currentSubject = null;
	
	public static Spanned fromHtml(final Context context, String source)
	{
		// Every br form, such as <br>, </br> or <BR />, in any letter case, becomes <BR/> first.
		source = source.replaceAll("(?i)</?\\s*br\\s*/?>", "<BR/>");
		return Html.fromHtml(source, new Html.ImageGetter(){

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				if(currentSubject == null)
					return null;
				// Example: with subject id 7, src Img\A.PNG loads <filesDir>/7/img/a.png. A
				// missing or unreadable file gives null.
				source = source.replaceAll("\\\\", "/");
				String path = context.getFilesDir().getAbsolutePath()
						+ "/" + currentSubject.id + "/" + source.toLowerCase();
				drawable = Drawable.createFromPath(path);
				if(drawable != null)
				{
					DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
					// The density is applied twice, once here and once by the dip unit: at density 2 a
					// 10px image becomes 40px.
					int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawable.getMinimumWidth() * metrics.density,metrics);
					int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawable.getMinimumHeight() * metrics.density,metrics);
					drawable.setBounds(0, 0,  width,  height);
				}
				return drawable;
			}}, null);
	}
}
