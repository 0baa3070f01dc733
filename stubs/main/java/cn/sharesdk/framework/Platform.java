/*
 * Stand-in for ShareSDK's share platform (not served by any registry): only the share parameters
 * that the app fills.
 */
package cn.sharesdk.framework;

public class Platform {
	public static class ShareParams {
		private String title;
		private String text;
		private int shareType;
		private String imagePath;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
