/*
 * Feeds a list of recruitment postings into a list view, one row per Recruitment showing title,
 * area, salary and welfare, plus edit and delete icons. Edit copies the posting's fields into a
 * Bundle and opens EnterpriseRecruitmentAddActivity. Delete posts a deleteJobInfo request. When
 * the server answers with code 0, the handler removes the posting from the shared list, redraws
 * the rows and deletes the local record through RecruitmentDao. The list passed in is held by
 * reference, so the adapter and its owner see the same entries.
 */
package com.syletro.smarttianyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.ugc.EnterpriseRecruitmentAddActivity;
import com.syletro.smarttianyu.database.RecruitmentDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.Recruitment;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class EnterpriseRecruitmentAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to start the edit screen, so it must be a context that can
     * start activities.
     */
    private Context context;
    /**
     * The initial empty list is replaced by whatever the constructor or setRecruitments passes in,
     * and that list is kept as the same object.
     */
    private List<Recruitment> recruitments = new ArrayList<>();

    public EnterpriseRecruitmentAdapter(Context context, List<Recruitment> recruitments){
        this.context = context;
        this.recruitments = recruitments;
    }

    @Override
    public int getCount() {
        return recruitments.size();
    }

    @Override
    public Object getItem(int position) {
        return recruitments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ep_recruiment, null);
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.area = (TextView)convertView.findViewById(R.id.area);
            viewHolder.salary = (TextView)convertView.findViewById(R.id.salary);
            viewHolder.welfare = (TextView)convertView.findViewById(R.id.welfare);
            viewHolder.editButton = (ImageView)convertView.findViewById(R.id.btn_recruitment_edit);
            viewHolder.deleteButton = (ImageView)convertView.findViewById(R.id.btn_recruitment_del);
            viewHolder.lastView = convertView.findViewById(R.id.last_view);

            // The else branch reads this tag back; without it a recycled row would have no holder.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Recruitment recruitment = recruitments.get(position);
        viewHolder.title.setText(recruitment.getTitle());
        viewHolder.area.setText(recruitment.getArea());
        viewHolder.salary.setText(recruitment.getSalary());
        viewHolder.welfare.setText(recruitment.getWelfare());

        // Only the final row shows the trailing last_view, and every other row hides it because a
        // recycled row may have been the last one earlier. With 3 postings, position 2 shows it
        // and positions 0 and 1 hide it.
        if (position == recruitments.size() - 1){
            viewHolder.lastView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lastView.setVisibility(View.GONE);
        }

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound, and deleteItem looks up
                // the posting at that index when the click happens.
                deleteItem(position);
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The posting is read again at click time, using the index captured when the row
                // was bound.
                Recruitment recruitment = recruitments.get(position);

                // These key names are what the receiving screen must read. Note that desc carries
                // getDescription().
                Bundle bundle = new Bundle();
                bundle.putString("id",recruitment.getId());
                bundle.putString("title",recruitment.getTitle());
                bundle.putString("category",recruitment.getCategory());
                bundle.putString("area",recruitment.getArea());
                bundle.putString("salary",recruitment.getSalary());
                bundle.putString("degree",recruitment.getDegree());
                bundle.putString("phone",recruitment.getPhone());
                bundle.putString("email",recruitment.getEmail());
                bundle.putString("experience",recruitment.getExperience());
                bundle.putString("welfare",recruitment.getWelfare());
                bundle.putString("desc",recruitment.getDescription());

                Intent intent = new Intent(context, EnterpriseRecruitmentAddActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Only the list reference is swapped; the rows change after notifyDataSetChanged is called.
     */
    public void setRecruitments(List<Recruitment> recruitments){
        this.recruitments = recruitments;
    }

    /**
     * 删除招聘信息
     */
    private void deleteItem(final int position){
        // The request carries the logged-in user's username and the posting's id, so UserSession
        // must hold a user before any delete is clicked.
        HashMap<String, String> params = new HashMap<>();
        // The posting is kept as final so the response callback can still reach it after this
        // method returns.
        final Recruitment recruitment = recruitments.get(position);
        params.put("username", UserSession.getInstance().user.getUsername());
        params.put("jobId", recruitment.getId());

        // The answer arrives later in onNext as a String, and the list is changed only there,
        // after the server has replied.
        ApiClient.getInstance().postJson("deleteJobInfo", params).subscribe(new ProgressObserver() {
            @Override
            public void onNext(Object value) {
                onDeleteResponse((String)value);
            }

            public void onDeleteResponse(String response){
                LogUtils.logMessage("删除招聘信息返回:" + response);
                try {
                    // Code 0 counts as success. Any other code shows the server's message and
                    // leaves the list and the local store untouched.
                    int code = ResponseParser.getMsgCode(response);
                    if (code == 0){
                        // Removed as itself: an earlier delete may have moved it.
                        recruitments.remove(recruitment);
                        notifyDataSetChanged();
                        ToastUtil.showToast("删除成功");

                        // The local record is deleted only after the server has succeeded, using
                        // the same id that was sent as jobId.
                        RecruitmentDao.getInstance().deleteById(recruitment.getId());

                    }else{
                        ToastUtil.showToast(ResponseParser.getMsg(response));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed leaves everything unchanged and only shows a
                    // parse-error toast.
                    e.printStackTrace();
                    ToastUtil.showToast("数据解析异常");
                }
            }
        });
    }

    /**
     * Caches one row's child views; getView stores it in the row's tag.
     */
    private static class ViewHolder{
        public TextView title;
        public TextView area;
        public TextView salary;
        public TextView welfare;
        public ImageView editButton;
        public ImageView deleteButton;

        public View lastView;
    }
}
