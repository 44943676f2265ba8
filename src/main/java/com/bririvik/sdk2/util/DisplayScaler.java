/*
 * Computes one scale factor that maps sizes laid out for a 720x1280 portrait screen onto the
 * current display. It applies that factor to a view's size, margins, padding and text size. The
 * factor is computed once, from the main activity's display, when the singleton is first created.
 */
package com.bririvik.sdk2.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririvik.sdk2.PictoSDK;

public class DisplayScaler
{
	private static DisplayScaler instance;
	private float				scaleRate = 0;
	
	private DisplayScaler()
	{
		calculateScale();
	}
	
	public static synchronized DisplayScaler getInstance()
	{
		if (instance == null)
			instance = new DisplayScaler();
		
		return instance;
	}
	
	// 720x1280 기준 화면 대비 축소/확대 비율 계산
	private void calculateScale()
	{
		Display display = PictoSDK.getInstance().getMainActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		float		fRateDisplayWidth;
		float		fRateDisplayHeight;
		
		int	nWidth = display.getWidth();
		int	nHeight = display.getHeight();
		// In landscape the height, the short side, is compared with 720 and the width with 1280,
		// so the factor does not depend on rotation.
		if( display.getOrientation() != Surface.ROTATION_90 && display.getOrientation() != Surface.ROTATION_270 ) // 세로
		{
			fRateDisplayWidth	= (float)nWidth / 720.0f;
			fRateDisplayHeight	= (float)nHeight / 1280.0f;
		}
		else // 가로
		{
			fRateDisplayWidth	= (float)nHeight / 720.0f;
			fRateDisplayHeight	= (float)nWidth/ 1280.0f;
		}
		
		// The smaller ratio keeps content inside both dimensions. For example, 1080x2400 gives
		// ratios of 1.5 and 1.875, so the factor is 1.5.
		this.scaleRate = fRateDisplayWidth > fRateDisplayHeight ? fRateDisplayHeight : fRateDisplayWidth;
	}
	
	public int scale(int i)
	{
		int r = i;
		// Zero and negative values, including the MATCH_PARENT and WRAP_CONTENT constants, pass
		// through unchanged. Positive values round to nearest and never fall below 1; for example,
		// 1 at rate 0.4 gives (int)0.9 = 0, which is raised to 1.
		if (i > 0)
		{
			r = (int)((i * scaleRate) + 0.5f);
			
			if (r == 0)
				r = 1;
		}
		return r;
	}
	
	public void scaleView(View view)
	{
		// Skipped at rate 1, where nothing would change, and at rate 0, where every positive size
		// would collapse to 1 px.
		if( scaleRate != 0.0f && scaleRate != 1.0f )
		{
			ViewGroup.MarginLayoutParams	lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			
			lp.width = scale(lp.width);
			lp.height = scale(lp.height);
			
			lp.leftMargin = scale(lp.leftMargin);
			lp.topMargin = scale(lp.topMargin);
			lp.rightMargin = scale(lp.rightMargin);
			lp.bottomMargin = scale(lp.bottomMargin);
	
			view.setLayoutParams(lp);
			
			view.setPadding(scale(view.getPaddingLeft()),
							scale(view.getPaddingTop()),
							scale(view.getPaddingRight()),
							scale(view.getPaddingBottom()));
			if( view instanceof TextView )
			{
				((TextView)view).setTextSize( TypedValue.COMPLEX_UNIT_PX, scale((int)((TextView)view).getTextSize()) );
			}
		}
	}
}
