/*
 * Image view drawn through a CircleShader, exposing the shader's border radius as a property that
 * redraws the view on change.
 */
package ShapeImageView;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.CircleShader;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends ShaderImageView {

    /**
     * Null until createImageViewHelper runs; until then getBorderRadius returns 0 and
     * setBorderRadius does nothing.
     */
    private CircleShader shader;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ShaderHelper createImageViewHelper() {
        shader = new CircleShader();
        return shader;
    }

    public float getBorderRadius() {
        if (null != shader) {
            return shader.getBorderRadius();
        }
        return 0;
    }

    public void setBorderRadius(float borderRadius) {
        if (null != shader) {
            shader.setBorderRadius(borderRadius);
            // Schedules a redraw so the new border radius shows.
            invalidate();
        }
    }
}
