/*
 * Image view drawn through a RoundedShader, exposing its corner radius as a property that redraws
 * the view on change.
 */
package ShapeImageView;

import com.github.siyamed.shapeimageview.ShaderImageView;
import com.github.siyamed.shapeimageview.shader.RoundedShader;
import com.github.siyamed.shapeimageview.shader.ShaderHelper;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends ShaderImageView {

    /**
     * Null until createImageViewHelper runs; until then getRadius returns 0 and setRadius has no
     * effect.
     */
    private RoundedShader shader;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ShaderHelper createImageViewHelper() {
        // Stored so getRadius and setRadius act on the instance handed to the base view.
        shader = new RoundedShader();
        return shader;
    }

    //图片圆角的半径
    final public int getRadius() {
        if (null != shader) {
            return shader.getRadius();
        }
        return 0;
    }

    final public void setRadius(int radius) {
        if (null != shader) {
            shader.setRadius(radius);
            //刷新图片
            invalidate();
        }
    }

}
