/*
 * Hosts the pixelate renderer on a GL view: each touch callback goes to the renderer, is followed
 * by requestRender and returns true, or returns false when there is no renderer. Hover events pass
 * straight through. setIcon3 needs the renderer to be a PixelateRenderer, since it casts before
 * calling setIcon.
 */
package com.obvalix.pixelate.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.obvalix.common.gl.BaseGLView;
import com.obvalix.common.gl.TouchRenderer;
import com.xlocker.core.sdk.LogUtil;

public class PixelateView extends BaseGLView {

	public PixelateView(Context context, TouchRenderer renderer) {
		super(context, renderer);
	}
	
    /**
     * Any other TouchRenderer type makes the cast throw ClassCastException.
     */
    public void setIcon3(Bitmap bitmap, float x, float y){
    	if(renderer != null){
    		((PixelateRenderer)renderer).setIcon(bitmap, x, y);
    		requestRender();
    	}else{
    		LogUtil.e("quilt PixelateView", "setIcon() mRenderer is null");
    	}
    }
    
	@Override
	public boolean touchDown(float x, float y, float pressure) {
        if (renderer != null) {
        	renderer.onTouchDown(x, y, pressure);
        	requestRender();
            return true;
        }
		return false;
	}
	
	@Override
	public boolean touchMove(float x, float y, float pressure) {
        if (renderer != null) {
        	renderer.onTouchMove(x, y, pressure);
        	requestRender();
            return true;
        }
		return false;
	}

	@Override
	public void touchUp(float x, float y, float pressure) {
        if (renderer != null) {
        	renderer.onTouchUp(x, y, pressure);
        	requestRender();
        }
	}
	
	/**
	 * With a PixelateRenderer this always yields false.
	 */
	@Override
    public boolean onHoverEvent(MotionEvent event) {
        if (renderer != null) {
            return renderer.onHover(event);
        } else {
            return false;
        }
    }
	
}
