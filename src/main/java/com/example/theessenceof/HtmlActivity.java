/*
 * Holds several HTML sample strings and turns one of them into styled text for a TextView. A
 * background callback parses webImagesHtml with Html.fromHtml, using an image getter from
 * StringUtil, and stores the result in the shared richText field. It returns 0 when parsing
 * produced text, and OnComplete then puts richText into tv, so tv must be bound in onCreate before
 * the callback completes. A separate tag handler colors the text inside mytag elements green.
 */
package com.example.theessenceof;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.example.theessenceof.dialog.MyOnProcessListener;
import com.example.theessenceof.util.StringUtil;
import com.zalvivel.lfys.R;

import org.xml.sax.XMLReader;

public class HtmlActivity extends Activity {
	
	TextView tv;
	
	final String fileImageHtml="测试图片信息：<img src=\"/mnt/sdcard/temp/1.jpg\" />";
	//本地图片测试 
	final String resourceImageHtml="测试图片信息：<img src=\"2130837530\" />";
	
    final String webImagesHtml="测试图片信息：<br><img src=\"http://pic004.cnblogs.com/news/201211/20121108_091749_1.jpg\" />"+
    		"<img src=\"http://pic004.cnblogs.com/news/201211/20121108_091749_1.jpg\" />";
    
    final String customTagHtml="测试自定义标签：<br><" +
    		"h1><mxgsa>测试自定义标签</mxgsa>" +
    		"</h1>";
    
    final String linkHtml="<strong>Demo技术博客</strong>"
    		+"--"
    		+"<a href='http://blog.example'>"
    		+"http://blog.example"+"</a>";
    
    CharSequence richText;
    private MyOnProcessListener oneOnProcessListener = new MyOnProcessListener() {
        @Override
        public int doInBackground() {
            int retour = -1;

           
                // Html.fromHtml asks the image getter for the drawable of each img src. Passing
                // null as the tag handler leaves unknown tags to Html's default handling.
                richText = Html.fromHtml(webImagesHtml, 
                		StringUtil.imageGetter(3, HtmlActivity.this, 10,10), null);
            

           
                if (richText != null) {
                    retour = 0;
                } else {
                    retour = 1;
                }
            
            return retour;
        }

        @Override
        public void OnComplete(int retour) {
            // Only status 0 updates the view; status 1 only logs.
            if (retour == 0) {
                tv.setText(richText);
            }else if(retour==1){
            	System.out.println("异常");
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_grant_coupon);
		
		tv=(TextView)findViewById(R.id.tv);
    }

    
    
        // Handle custom tag “<mytag>”
	Html.TagHandler tagHandler = new Html.TagHandler() {
			// contentIndex is shared between the opening and closing calls. With nested mytag
			// elements, the inner opening overwrites it, and the outer span then starts at the
			// inner tag's position.
			int contentIndex = 0;
			@Override
			public void handleTag(boolean opening, String tag,
					Editable output,  XMLReader xmlReader) {
	            if ("mytag".equals(tag)) {
	                if (opening) {
	                    // Mark the start of the “mytag” content
	                    contentIndex = output.length();
	                    try {
	                            // try to read the "color" property from the XML reader
	                            String color = (String) xmlReader.getProperty("color");
	                    } catch (Exception e) {
	                             e.printStackTrace();
	                    }
	                } else {
	                    int length = output.length();
	                    String content = output.subSequence(contentIndex, length)
	                                            .toString();
	                    SpannableString spanStr = new SpannableString(content);
	                    // Change the color of the content between <mytag> ... </mytag>
	                    spanStr.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
	                                    content.length(), 
	                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                    // The range is replaced by a copy of the same text that carries the span,
	                    // so the content is kept and only color is added. For example, output "ab"
	                    // at the opening (contentIndex 2) and "abxyz" at the closing colors range
	                    // 2..5, "xyz". With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start
	                    // of the span takes the color, but text appended at its end does not.
	                    output.replace(contentIndex, length, spanStr);
	                }
	            }
	
	           // Logs every tag passed to the handler, not only mytag.
	           System.out.println("opening:" + opening + ",tag:" + tag
	                                   + ",output:" + output);
		}
	};
}
