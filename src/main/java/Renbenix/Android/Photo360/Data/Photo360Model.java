/*
 * Holds two effect codes as shared, mutable static integer fields.
 */
package Renbenix.Android.Photo360.Data;

public class Photo360Model 
{
	public static int				PART_EFFECT=14;
	public static int				ALPHA_EFFECT=15;
}
