/*
 * Static float helpers for circle hit tests, angles from the axes and distances between points.
 */
package app.geometry;

/**
 * 几何图形工具
 */

public class GeometryUtils {
    /** 点是否在圆内, x y 点坐标, radius 圆半径, circleX circleY圆心坐标
        touch_event 坐标偏移量*/
    public static boolean isPointInCircle(float x, float y, float radius,float circleX,float circleY, float touch_event){
        // touch_event shifts the point by the same amount on both axes; a point exactly on the
        // circle counts as outside because the test is strict.
        float tx = x - circleX + touch_event;
        float ty = y - circleY + touch_event;
        return Math.sqrt(tx * tx + ty * ty) < radius;
    }

    /** 跟X轴的夹角 */
    public static float angleFromXAxis(float centerX, float centerY, float pointX, float pointY, float radius){
        // acos of the x offset over the radius gives 0 to 180 degrees; a ratio outside -1..1
        // yields NaN.
        return (float)Math.toDegrees(Math.acos((pointX - centerX) / radius));
    }

    /** 跟Y轴的夹角 */
    public static float angleFromYAxis(float centerX, float centerY, float pointX, float pointY, float radius){
        // Same as angleFromXAxis, using the y offset.
        return (float)Math.toDegrees(Math.acos((pointY - centerY) / radius));
    }

    /** 两点距离 */
    public static float distance(float x1,float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }
}
