// Stand-in for SVGAPlayer (not served here): a decoded animation; the stand-in keeps no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
