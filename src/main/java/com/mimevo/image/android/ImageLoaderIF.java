package com.mimevo.image.android;

import java.io.IOException;

/**
 * 이미지를 로딩하여 2차원 배열로 반환하는 공용 인터페이스.
 */

public interface ImageLoaderIF
{
	/**
	 * Returns the last computed threshold, or the implementation's default.
	 */
	int getThresHoldValue();

	int getThresHoldValue(int[][] imgArray);

	/**
	 * 이미지 경로를 받아 픽셀 배열 추출..
	 * 
	 */
	int[][] imageLoad(String path) throws IOException;
}
