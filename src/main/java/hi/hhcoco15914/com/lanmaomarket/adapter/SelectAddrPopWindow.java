/*
 * Popup that lists the given region names under a "已开通地区:" header, with a red "申请加盟" footer that
 * opens LocateActivity and closes the popup. Everything is built in the constructor, so the popup
 * is ready to show as soon as it is created. Touches released above the inner pop_layout view
 * close it.
 */
package hi.hhcoco15914.com.lanmaomarket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.activity.LocateActivity;

public class SelectAddrPopWindow extends PopupWindow{

    private Context context;
    private View view;
    private String[] addrss;
    private ListView listView;
    public SelectAddrPopWindow(final Context con, String[] addr) {

        this.context = con;
        view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_selectaddr, null);
        TextView tv_top = new TextView(con);
        TextView tv_footer = new TextView(con);
        tv_top.setText("已开通地区:");
        tv_top.setTextSize(20);
        tv_footer.setText("申请加盟");
        tv_footer.setTextColor(con.getResources().getColor(R.color.red));
        tv_footer.setTextSize(20);
        tv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con.startActivity(new Intent(con, LocateActivity.class));
                dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.id_selectaddr_listview);
        // The header and footer are added before setAdapter, which older ListView versions
        // require. They also take list positions, so the first region sits at position 1 rather
        // than 0.
        listView.addHeaderView(tv_top);
        listView.addFooterView(tv_footer);
        addrss = addr;
        ArrayAdapter<String> myadapter = new ArrayAdapter<String>(context,
                R.layout.layout_addr_txt,addrss);
        listView.setAdapter(myadapter);

        this.setContentView(view);   //设置显示的列表
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹窗的属性
        this.setFocusable(true);  //能够获取焦点

        this.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.iconfont_faxian));

        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The top edge of pop_layout, in the root view's coordinates, marks where the
                // content starts, and lifting a finger above it dismisses the popup. For example,
                // with that top at 400 px, releasing at y=150 closes the popup while releasing at
                // y=500 leaves it open.
                int height= view.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if (event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including the initial
                // press, so the ACTION_UP that the check needs is always delivered.
                return true;
            }
        });

    }



}
