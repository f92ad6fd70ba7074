package app.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import gc.a_2;

import oc.c_2;

import sc.b_2;

public class PointToAreaConverter implements c_2<Camera.Area> {

    protected final static yb.c_2 log = yb.c_2.a(app.camera.PointToAreaConverter.class.getSimpleName());

    private final int rotation;
    private final b_2 viewport;

    public PointToAreaConverter(a_2 characteristics, b_2 viewport) {
        // Negated so the rotation in b() turns the opposite way to the angle returned here.
        this.rotation = -characteristics.c(gc.c_2.SENSOR, gc.c_2.VIEW, gc.b_2.ABSOLUTE);
        this.viewport = viewport;
    }

    @Override
    public PointF b(PointF point) {
        PointF scaled = new PointF();
        // Maps view coordinates to the -1000..1000 range of Camera.Area. For example, x = 0 gives
        // -1000, half of viewport.e() gives 0, and all of it gives 1000.
        scaled.x = (point.x / viewport.e()) * 2000 + (-1000);
        scaled.y = (point.y / viewport.d()) * 2000 + (-1000);
        // Rotate it
        PointF rotated = new PointF();
        // Degrees to radians, then a standard 2D rotation. At 90 degrees, (x, y) becomes (-y, x).
        double angle = rotation * Math.PI / 180;
        rotated.x = (float) (scaled.x * Math.cos(angle) - scaled.y * Math.sin(angle));
        rotated.y = (float) (scaled.x * Math.sin(angle) + scaled.y * Math.cos(angle));

        log.c("scaled:", scaled, "rotated:", rotated);
        return rotated;
    }

    @Override
    public Camera.Area a(RectF area, int weight) {
        Rect rect = new Rect();
        // Rounds each edge to the nearest integer, as Camera.Area needs a Rect.
        area.round(rect);
        return new Camera.Area(rect, weight);
    }
}
