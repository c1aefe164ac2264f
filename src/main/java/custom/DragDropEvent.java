package custom;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;

public class DragDropEvent
{
	public static class DragShadowBuilder extends View.DragShadowBuilder {

		/**
		 * Static, so every builder draws whichever drawable was passed to the most recent
		 * constructor.
		 */
		private static Drawable shadow;

		public DragShadowBuilder(View view, Drawable d) {
			super(view);
			shadow = d;
		}

		@Override
		public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
			
			// The shadow is two thirds of the view in each direction, with integer division; a
			// 100x50 view gives 66x33 and touch point 33,16.
			int width  = (getView().getWidth ()*2)/3;
			int height = (getView().getHeight()*2)/3;

			shadow.setBounds(0, 0, width, height);
			outShadowSize.set(width, height);
			outShadowTouchPoint.set(width/2, height/2);
		}

		@Override
		public void onDrawShadow (Canvas canvas) {
			shadow.draw(canvas);
		}
	}
	
	public static class DragEventListener implements View.OnDragListener {
		
		/**
		 * Setting a listener replaces the default background colors; only invalidate() still runs.
		 */
		public static interface OnProgressListener {
			void OnStart  (View view               );
			void OnDrop   (View view, CharSequence c);
			void OnEntered(View view               );
			void OnExited (View view               );
			void OnEventEnded(View view, boolean result);
		}
		private OnProgressListener mOnProgressListener = null;
		
		private View[] mReactionView = null;

		public DragEventListener() {
		}
		public DragEventListener(View[] reactionViewArray) {
			mReactionView = reactionViewArray;
			// This listener is registered on each view in the array.
			setOnReactionView(reactionViewArray);
		}

		public void setOnProgressListener(OnProgressListener listener) {
			mOnProgressListener = listener;
		}

		public void setOnReactionView(View[] reactionViewArray) {
			// Every element must be non-null, and a null array throws.
			for(int i=0; i<reactionViewArray.length; i++) {
				reactionViewArray[i].setOnDragListener(this);
			}
		}
		public void setOnReactionView(View reactionViewInstance) {
			reactionViewInstance.setOnDragListener(this);
		}

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Defines a variable to store the action type for the incoming event
			final int action = event.getAction();
			
			// Handles each of the expected events
			switch(action) {

			case DragEvent.ACTION_DRAG_STARTED:
				System.out.println("Action drag started...");
				// Determines if this View can accept the dragged data
				if (event.getClipDescription().hasMimeType (ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					
					// Applies a blue tint unless a listener handles it.
					if(mOnProgressListener != null) mOnProgressListener.OnStart(v);
					else v.setBackgroundColor(Color.BLUE);
					// Invalidate the view to force a redraw in the new tint
					v.invalidate();
					// returns true to indicate that the View can accept the dragged data.
					return true;
				}
				// Returns false. During the current drag and drop operation, this View will
				// not receive events again until ACTION_DRAG_ENDED is sent.
				return false;

			case DragEvent.ACTION_DRAG_ENTERED:
				System.out.println("Action drag entered...");
				// Applies a green tint to the View. Return true; the return value is ignored.
				if(mOnProgressListener != null) mOnProgressListener.OnEntered(v);
				else v.setBackgroundColor(Color.GREEN);
				// Invalidate the view to force a redraw in the new tint
				v.invalidate();
				return true;

			case DragEvent.ACTION_DRAG_LOCATION:
				// Ignore the event
				return true;

			case DragEvent.ACTION_DRAG_EXITED:
				System.out.println("Action drag exited...");
				// Re-sets the color tint to blue. Returns true; the return value is ignored.
				if(mOnProgressListener != null) mOnProgressListener.OnExited(v);
				else v.setBackgroundColor(Color.BLUE);
				// Invalidate the view to force a redraw in the new tint
				v.invalidate();
				return true;

			case DragEvent.ACTION_DROP:
				System.out.println("Action drop...");
				// Gets the item containing the dragged data
				ClipData.Item item = event.getClipData().getItemAt(0);
				// Gets the text data from the item.
				CharSequence dragData = item.getText();
				// Passes the dragged data to the listener, or tints the view blue.
				if(mOnProgressListener != null) mOnProgressListener.OnDrop(v, dragData);
				else v.setBackgroundColor(Color.BLUE);
				// Invalidates the view to force a redraw
				v.invalidate();
				// Returns true. DragEvent.getResult() will return true.
				return true;
			case DragEvent.ACTION_DRAG_ENDED:
				System.out.println("Action drag ended...");
				// getResult() is true only if some view returned true from ACTION_DROP.
				if(mOnProgressListener != null) mOnProgressListener.OnEventEnded(v, event.getResult());
				else {
					// Turns off any color tints
					v.setBackgroundColor(Color.WHITE);
					// Does a getResult(), and displays what happened.
					if (event.getResult())
						System.out.println("The drop was handled!");
					else
						System.out.println("The drop didn't work!");
				}
				// Invalidates the view to force a redraw
				v.invalidate();
				// Returns true; the value is ignored.
				return true;

			// An unknown action type was received.
			default:
				System.out.println("Unknown action type received by DragEventListener!");
				break;
			}

			// Unknown actions return false.
			return false;
		};

	}
}
