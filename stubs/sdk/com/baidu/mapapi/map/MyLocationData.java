// Stand-in for the Baidu Map SDK (no registry serves it): the device position for the my-location layer
// (no layer is drawn here, so nothing is kept).
package com.baidu.mapapi.map;

public class MyLocationData {
	public static class Builder {
		public Builder latitude(double v) {
			return this;
		}

		public Builder longitude(double v) {
			return this;
		}

		public Builder accuracy(float v) {
			return this;
		}

		public Builder direction(float v) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
