/*
 * Holds one banner entry: ImageCycleView loads the picture from url and hands back the whole entry
 * on a tap, so the listener can act on content.
 */
package hi.hhcoco15914.com.lanmaomarket.ad;

/**
 * 一条广告：图片地址和内容（点击时用来决定跳转）
 */
public class ADInfo {
    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
