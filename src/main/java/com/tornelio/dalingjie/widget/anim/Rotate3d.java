package com.tornelio.dalingjie.widget.anim;

/**
 * 绕Y轴的3D翻转动画，参数与效果同RotateAnimation（CopyOfMyCardActivity使用此名称）。
 */
public class Rotate3d extends RotateAnimation {

	public Rotate3d(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		super(fromDegrees, toDegrees, centerX, centerY, depthZ, reverse);
	}
}
