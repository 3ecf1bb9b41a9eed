package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector (com.google.mlkit:face-detection,
 * not served by the registries here). Only the member the app calls.
 */
public interface FaceDetector {

    Task<List<Face>> process(InputImage image);
}
