/*
 * Carries one detected face: its box (x, y, width, height) in the pixels of the bitmap that was
 * searched, and parallel landmark x and y arrays. FacePrint.getFaceInfoFirst also fills in that
 * bitmap and the number of faces found, and other classes read the first five landmark entries.
 */
package kr.co.brivelor.niceandroidlib;

import android.graphics.Bitmap;

public class FaceInfo {
    public float x;
    public float y;
    public float width;
    public float height;
    protected float[] landmark_x;
    protected float[] landmark_y;

    public Bitmap bitmap;
    public int faceCount;

    public FaceInfo() {
    }

    public FaceInfo(float x, float y, float width, float height, float[] landmark_x, float[] landmark_y) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.landmark_x = landmark_x;
        this.landmark_y = landmark_y;
    }

    public float[] getLandmark_x() {
        return landmark_x;
    }

    public float[] getLandmark_y() {
        return landmark_y;
    }

    /**
     * Stores the given array reference as is, so later changes to the caller's array show up here.
     */
    public void setLandmark_x(float[] landmark_x) {
        this.landmark_x = landmark_x;
    }

    public void setLandmark_y(float[] landmark_y) {
        this.landmark_y = landmark_y;
    }
}
