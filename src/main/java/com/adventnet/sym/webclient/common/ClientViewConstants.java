/*
 * Holds string constants naming the patch list views (applicable, missing, installed, latest,
 * supported and all patches), so callers share one spelling of each view name.
 */
package com.adventnet.sym.webclient.common;

public class ClientViewConstants {
 public static final String APP_PATCH_VIEW_NAME = "ApplicablePatchView";
 public static final String MISS_PATCH_VIEW_NAME = "MissingPatchView";
 public static final String INST_PATCH_VIEW_NAME = "InstalledPatchView";
 public static final String LATEST_PATCH_VIEW_NAME = "LatestPatchesView";
 public static final String ALL_SUPP_PATCH_VIEW_NAME = "SupportedPatchesView";
 public static final String ALL_PATCHES_VIEW_NAME = "allPatchesViewTable";
}
