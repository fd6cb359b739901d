package com.alvozo.client;

import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Status;

/**
 * Loads the pages that follow the shown one ahead (their views and layers),
 * as many as the PreLoadPages setting of Document.properties asks, so that
 * turning to them is quick. Run on the event thread (invokeLater).
 */
class PreviewRenderThread implements Runnable {
	private final ViewCafe cafe;
	private final int startPage;
	private final int pageCount;

	PreviewRenderThread(ViewCafe cafe, int startPage, int pageCount) {
		this.cafe = cafe;
		this.startPage = startPage;
		this.pageCount = pageCount;
	}

	public void run() {
		ViewContext manager = cafe.getViewPanelManager();
		if (manager == null) return;
		ViewPanel viewPanel = manager.getActiveView();
		if (viewPanel == null || !viewPanel.isMultiPage()) return;
		int last = Math.min(startPage + pageCount, viewPanel.getPageCount());
		try {
			for (int page = startPage + 1; page <= last; page++) {
				viewPanel.getPage(page);
			}
		} catch (Exception e) {
			Status.log(2, "Pages not loaded ahead: " + e);
		}
		Status.update("Client", 1, "");
	}
}
