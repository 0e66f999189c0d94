/*
 * Renders a paged book view: a PageFactory draws the current page into an off-screen bitmap the
 * size of the full display, and onDraw only copies that bitmap to the screen. Setters that change
 * how the page looks pass the change to the PageFactory and then call refresh, which redraws the
 * bitmap and invalidates the view. Taps on the left or right third turn pages and the middle third
 * asks the listener to show the cover. Font size and line spacing persist in the "config"
 * preferences file, written by setOnPause and read back by the constructor.
 */
package com.velnodex.primarydoctor.view.ReadView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.view.ReadView.PageFactory;

public class ReadView extends View {

	private Bitmap mCurrentPageBitmap;
	private PageFactory pagefactory;
	private Canvas mCurrentPageCanvas;
	private int width;
	private int height;
	private int font_size = 36;
	private int font_space = 26;
	private ShowCoverListener scl;
	private String path;
	private SharedPreferences sp;
	public ReadView(Context context, String path, String book_name,int[] position) {
		super(context);
		context = getContext();
		sp = context.getSharedPreferences("config",Context.MODE_PRIVATE);
		// Saved values win; otherwise 18dp and 13dp converted to pixels are used, replacing the
		// field initializers.
		font_size = sp.getInt("font_size",DensityUtil.dip2px(getContext(),18));
		font_space = sp.getInt("font_space",DensityUtil.dip2px(getContext(),13));
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		// getRealSize on API 17 and later includes the system bar area, so the page bitmap spans
		// the whole display; older versions use the usable size.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			windowManager.getDefaultDisplay().getRealSize(point);
		}else{
			windowManager.getDefaultDisplay().getSize(point);
		}
		width = point.x;
		height = point.y;

		mCurrentPageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCurrentPageCanvas = new Canvas(mCurrentPageBitmap);
		// The factory has to exist before setFont_size below, which calls refresh and draws
		// through it.
		pagefactory = new PageFactory(context,width,height,font_size);
		pagefactory.setContext(context);
		pagefactory.setBookName(book_name);
		setFont_size(font_size, font_space);

		// path is assigned before setPosition because openBook reads it.
		this.path = path;
		setPosition(position);
	}

	public void setPosition(int[] position){
		try{
			pagefactory.setBgBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.color.bg_f8));
			// Any failure while opening or drawing is caught and printed, leaving the bitmap as it
			// was last drawn.
			pagefactory.openBook(path,position);
			pagefactory.onDraw(mCurrentPageCanvas);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
        canvas.drawBitmap(mCurrentPageBitmap, 0, 0, null);
		canvas.restore();
	}

	public void setBackGround(Bitmap bm){
		pagefactory.setBgBitmap(bm);
	}

	public void setDrawBitMap(Bitmap b) {
		mCurrentPageBitmap = b;
	}


	public void setNightMode(boolean is_night){
		// A fresh full-screen bitmap filled with a single color becomes the page background, and
		// refresh then redraws the text over it.
		Bitmap bc = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		if(is_night){
			pagefactory.setContentColor(0xff626262,0xff515151);
			bc.eraseColor(ContextCompat.getColor(getContext(),R.color.bg_1c));
			setBackGround(bc);
		}else{
			pagefactory.setContentColor(0xff464646,0xff999999);
			bc.eraseColor(ContextCompat.getColor(getContext(),R.color.bg_f8));
			setBackGround(bc);
		}
		refresh();

	}

	/**
	 * Saves the factory's current font size and line spacing to "config" so the next ReadView
	 * constructor restores them.
	 */
	public void  setOnPause(){
		int font_size = pagefactory.getTextFont();
		SharedPreferences.Editor size_editor = sp.edit();
		size_editor.putInt("font_size",font_size);
		size_editor.apply();
		int font_space = pagefactory.getTextLineSpace();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("font_space",font_space);
		editor.apply();
	}

	public int[] getPosition() {
		return pagefactory.getPosition();
	}

	public void setBookmarkPosition(int[] pos){
		pagefactory.setPosition(pos);
		refresh();
	}


	public String getPercent(){
		return pagefactory.getPercent();
	}

	public void setFont_size(int font_size){
		pagefactory.setTextFont(font_size);
		refresh();
	}

	public void setFont_size(int font_size,int space){
		pagefactory.setTextFont(font_size, space);
		refresh();
	}



	public void setPresent(int present){
		pagefactory.setPercent(present);
		refresh();
	}




	public void setChapter(int length){
		pagefactory.setChapter(length);
		refresh();
	}


	public void setPower(float power){
		pagefactory.setPower(power);
		refresh();
	}

	public void setBookName(String book_name){
		pagefactory.setBookName(book_name);
	}

	/**
	 * Redraws into the canvas backing mCurrentPageBitmap, updating it in place; invalidate then
	 * triggers onDraw to copy it to the screen.
	 */
	public void refresh(){
		pagefactory.onDraw(mCurrentPageCanvas);
		setDrawBitMap(mCurrentPageBitmap);
		this.invalidate();
	}

	public void setShowCoverListener(ShowCoverListener listener){
		this.scl = listener;
	}


	public interface ShowCoverListener{
		void showCover();
		void showTitlePage();
		void clickRight();
		void clickLeft();
	}

	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Integer division splits the width in thirds: with width 1080, a tap at x > 720 turns
			// forward, x < 360 turns back, and anything between shows the cover.
			if(event.getX()>width*2/3){
				pagefactory.nextPage();
				pagefactory.onDraw(mCurrentPageCanvas);
				setDrawBitMap(mCurrentPageBitmap);
				if(scl!=null){
					scl.clickRight();
				}
			}else if(event.getX()<width/3){
				pagefactory.prePage();
				pagefactory.onDraw(mCurrentPageCanvas);
				setDrawBitMap(mCurrentPageBitmap);

				// Clearing is_title_page after the callback keeps showTitlePage from firing again
				// on the next left tap unless the factory sets the flag again.
				if(scl!=null && pagefactory.is_title_page){
					scl.showTitlePage();
					pagefactory.is_title_page = false;
				}

				if(scl!=null){
					scl.clickLeft();
				}

			}else{
				if(scl!=null){
					scl.showCover();
				}
			}
			// Only ACTION_DOWN is consumed and redraws; every other action returns false
			// untouched.
			ret = true;
			this.invalidate();
		}
		return ret;
	}
	
}
