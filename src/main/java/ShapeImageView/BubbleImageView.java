/*
 * Image view whose picture is drawn through a BubbleShader; the shader's triangle height and arrow
 * position are exposed as view properties, and the setters redraw the view.
 */
package ShapeImageView;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.BubbleShader;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

import android.content.Context;
import android.util.AttributeSet;

public class BubbleImageView extends ShaderImageView {

    /**
     * Null until the base class calls createImageViewHelper, so until then the getters return 0
     * and LEFT and the setters do nothing.
     */
    private BubbleShader shader;

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ShaderHelper createImageViewHelper() {
        // Stored so the getters and setters below act on the instance handed to the base view.
        shader = new BubbleShader();
        return shader;
    }

    public int getTriangleHeightPx() {
        if (null != shader) {
            return shader.getTriangleHeightPx();
        }
        return 0;
    }

    public void setTriangleHeightPx(int triangleHeightPx) {
        if (null != shader) {
            shader.setTriangleHeightPx(triangleHeightPx);
            invalidate();
        }
    }

    public BubbleShader.ArrowPosition getArrowPosition() {
        if (null != shader) {
            return shader.getArrowPosition();
        }
        return BubbleShader.ArrowPosition.LEFT;

    }

    public void setArrowPosition(BubbleShader.ArrowPosition newPosition) {
        if (null != shader) {
            shader.setArrowPosition(newPosition);
            invalidate();
        }
    }

}
