// Stand-in for Matisse's GlideEngine (not served): the stand-in picker lists names, so it loads no thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
