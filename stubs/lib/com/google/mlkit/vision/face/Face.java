package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.Face (com.google.mlkit:face-detection, not
 * served by the registries here): one detected face. Only the members the app calls. The
 * probabilities are null unless the detector was asked for classification.
 */
public class Face {

    private final Rect boundingBox;
    private final float headEulerAngleX, headEulerAngleY, headEulerAngleZ;
    private final Float leftEyeOpenProbability, rightEyeOpenProbability, smilingProbability;

    Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ,
         Float leftEyeOpenProbability, Float rightEyeOpenProbability, Float smilingProbability) {
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.smilingProbability = smilingProbability;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /**
     * Pitch: positive when the head is turned up.
     */
    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    /**
     * Yaw: positive when the head is turned towards the image's right side.
     */
    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    /**
     * Roll.
     */
    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    @Override
    public String toString() {
        return "Face{boundingBox=" + boundingBox + ", headEulerAngleX=" + headEulerAngleX + ", headEulerAngleY=" + headEulerAngleY
                + ", headEulerAngleZ=" + headEulerAngleZ + ", leftEyeOpenProbability=" + leftEyeOpenProbability
                + ", rightEyeOpenProbability=" + rightEyeOpenProbability + ", smilingProbability=" + smilingProbability + "}";
    }
}
