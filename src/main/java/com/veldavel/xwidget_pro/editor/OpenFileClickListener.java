package com.veldavel.xwidget_pro.editor;

import android.content.DialogInterface;
import android.net.Uri;

class OpenFileClickListener implements DialogInterface.OnClickListener {

		OpenFileClickListener(ExportResultTask result) {
			this.result = result;
		}
		
		final ExportResultTask result;
		
		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			result.task.owner.callback.accept(Uri.parse("file://" + result.path));
		}

	};
