package app.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.engine.offset.Axis;
import com.otaliastudios.cameraview.engine.offset.Reference;
import com.otaliastudios.cameraview.metering.MeteringTransform;
import com.otaliastudios.cameraview.size.Size;

public class PointToAreaConverter implements MeteringTransform<Camera.Area> {

    protected final static CameraLogger log = CameraLogger.create(PointToAreaConverter.class.getSimpleName());

    private final int rotation;
    private final Size viewport;

    public PointToAreaConverter(Angles characteristics, Size viewport) {
        // Negated so the rotation in transformMeteringPoint() turns the opposite way to the angle returned here.
        this.rotation = -characteristics.offset(Reference.SENSOR, Reference.VIEW, Axis.ABSOLUTE);
        this.viewport = viewport;
    }

    @Override
    public PointF transformMeteringPoint(PointF point) {
        PointF scaled = new PointF();
        // Maps view coordinates to the -1000..1000 range of Camera.Area. For example, x = 0 gives
        // -1000, half of viewport.getWidth() gives 0, and all of it gives 1000.
        scaled.x = (point.x / viewport.getWidth()) * 2000 + (-1000);
        scaled.y = (point.y / viewport.getHeight()) * 2000 + (-1000);
        // Rotate it
        PointF rotated = new PointF();
        // Degrees to radians, then a standard 2D rotation. At 90 degrees, (x, y) becomes (-y, x).
        double angle = rotation * Math.PI / 180;
        rotated.x = (float) (scaled.x * Math.cos(angle) - scaled.y * Math.sin(angle));
        rotated.y = (float) (scaled.x * Math.sin(angle) + scaled.y * Math.cos(angle));

        log.i("scaled:", scaled, "rotated:", rotated);
        return rotated;
    }

    @Override
    public Camera.Area transformMeteringRegion(RectF area, int weight) {
        Rect rect = new Rect();
        // Rounds each edge to the nearest integer, as Camera.Area needs a Rect.
        area.round(rect);
        return new Camera.Area(rect, weight);
    }
}
