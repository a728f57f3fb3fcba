/*
 * A vertical strip of index characters, a blank first and '#' last, drawn centred in the view;
 * touching or dragging over a character scrolls an attached ListView to the adapter's position for
 * it. Drawing and hit-testing share one top offset, half the height left over after all rows, so a
 * touch maps to the character drawn there. setListView must run before the first touch, because
 * onTouchEvent reads the list.
 */
package uk.co.calreno.hackmeter.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import uk.co.calreno.hackmeter.R;

public class SideBar extends View  
{
	/**
	 * Resource integer used as the height in pixels of one character row, both for drawing and for
	 * hit-testing.
	 */
	private final int m_nItemHeight = getResources().getInteger(R.integer.side_bar_width);  
	private ListView list;  
	private SectionIndexer indexer = null;  

	private char[] indexChars;

	public SideBar(Context context)
	{
		super(context);  
		this.init();  
	}  

	public SideBar(Context context, AttributeSet attrs)
	{  
		super(context, attrs);  
		this.init();  
	}  

	public SideBar(Context context, AttributeSet attrs, int defStyle)
	{  
		super(context, attrs, defStyle);  
		this.init();  
	}  

	private void init()
	{ 
		// Index 0 is the blank entry and index 27 is '#'; both draw and touch index into this
		// array.
		indexChars = new char[] {
				' ', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
				'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'					
		}; 

		setBackgroundColor(getResources().getColor(R.color.transparent));  
	}  

	public void setListView(ListView _list)
	{  
		this.list = _list;  
		// The adapter must implement SectionIndexer or this cast throws; a null adapter leaves
		// indexer null, and onTouchEvent fetches it again.
		this.indexer = (SectionIndexer) _list.getAdapter();

	}  

	public boolean onTouchEvent(MotionEvent event)
	{  
		super.onTouchEvent(event);  

		boolean ret = false;  

		int i = (int) event.getY();

		// Subtracts the top offset so the value is relative to the first row.
		int idx = i - (getMeasuredHeight() - indexChars.length * m_nItemHeight) / 2;

		// Character i has its baseline at top + h*i, so it sits in the band above that line;
		// adding one maps that band to i. Example: height 800, 28 rows of 20 gives top 120; y 175
		// gives 55/20 = 2, plus 1 = 3, 'C', drawn with baseline 180.
		idx = idx / m_nItemHeight + 1;

		if (idx < indexChars.length && idx >= 0)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if(indexer == null){  
					indexer = (SectionIndexer) list.getAdapter();  
				}  	
				// The character's code is passed as the section; -1 means the adapter has no
				// position for it, and the event is still consumed.
				int section = indexer.getPositionForSection(indexChars[idx]);  
				Log.i("uk.co.calreno.hackmeter.util.SideBar", "onTouchEvent (line 62): ----------> :" + section);
				if(section == -1){  
					return true;  //Position was not found  
				}  
				list.setSelection(section);  
			}
			// Touches inside the strip are consumed even for other actions, such as ACTION_UP;
			// touches outside return false.
			ret = true;  
		}

		return ret;  
	}  

	protected void onDraw(Canvas canvas)
	{  
		Typeface tr = Typeface.create("Helvetica", Typeface.BOLD);
		Paint paint = new Paint();  
		paint.setColor(getResources().getColor(R.color.white));
		paint.setTextSize(getResources().getInteger(R.integer.side_bar_value));
		Log.i("uk.co.calreno.hackmeter.util.SideBar", "onDraw (line 77): ----------> :" + getResources().getInteger(R.integer.side_bar_value));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(tr);
		float widthCenter = getMeasuredWidth() / 2;
		for (int i = 0; i < indexChars.length; i++)
		{
			// Baseline of row i, using the same top offset as onTouchEvent, so the letters are
			// centred vertically as a block.
			float pointY = (getMeasuredHeight() - indexChars.length * m_nItemHeight) / 2 + m_nItemHeight * i ;
			canvas.drawText(String.valueOf(indexChars[i]), widthCenter, pointY, paint);  
		} 

		super.onDraw(canvas);  
	}  

}
