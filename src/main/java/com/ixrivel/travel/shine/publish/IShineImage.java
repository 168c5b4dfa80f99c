/*
 * Accessors for one picture being readied for a post: its original and compressed file paths,
 * latitude, longitude and whether it carries a location.
 */
package com.ixrivel.travel.shine.publish;

public interface IShineImage {

    public void setSourceFile(String sourceFile);
    public String getSourceFile();

    public void setCompressFile(String file);
    public String getCompressFile();

    public void setLat(double lat);
    public double getLat();

    public void setLng(double lng);
    public double getLng();

    public void setHasImageLoc(boolean hasLoc);
    public boolean hasImageLoc();
}
