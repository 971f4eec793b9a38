/*
 * Declares the shop backend's HTTP endpoints as a Retrofit interface. MyApplication builds the one
 * implementation, and callers receive Call objects that they enqueue. Many order and account calls
 * send the user's uid and pwd as query parameters, while the two feedback calls post form fields
 * instead. Each response is parsed by Gson into the model named in the return type, except
 * feedback_co, which hands back the raw body.
 */
package com.ralratix.android.engine;

import com.ralratix.android.model.CancelDeleteOrder;
import com.ralratix.android.model.CreateOrder;
import com.ralratix.android.model.DetailsOrder;
import com.ralratix.android.model.FeedbackF;
import com.ralratix.android.model.HomeData;
import com.ralratix.android.model.Jpush;
import com.ralratix.android.model.LoginDatas;
import com.ralratix.android.model.OrderImmediatelyAlipay;
import com.ralratix.android.model.OrderImmediatelyWxPay;
import com.ralratix.android.model.OrderList;
import com.ralratix.android.model.VerifyLogin;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface Engine {
    //首页数据
    @GET
    Call<HomeData> loadContentData(@Url String url);


    //用户登录
    @GET("apph5/api/verify")
    Call<LoginDatas> logindata(@Query("phone") String phone);
    /**
     * From here on every path starts with a slash, so Retrofit resolves it from the host root and
     * drops any path segment of the base URL. The verify call above has no leading slash, so it is
     * appended to the base URL's path instead.
     */
    @GET("/apph5/api/login")
     Call< VerifyLogin> LoginVerify (@Query("phone") String phone, @Query("verify") String verify, @Query("source") String source);

    //登记推送设备
    @GET("/api/set-user-device")
    Call< Jpush> Jgpush (@Query("uid") String uid, @Query("pwd") String pwd, @Query("registration_id") String registration_id);

    //创建订单
    @GET("/apph5/order/create")
    Call<CreateOrder> OrdersCreateTwo(@Query("mid") String mid, @Query("gid") String gid, @Query("qq") String qq,@Query("uid") String uid,@Query("pwd") String pwd,@Query("source") String source,@Query("cfrom") String cfrom);
    //取消订单
    @GET("/apph5/order/cancel")
    Call<CancelDeleteOrder> OrderCancel(@Query("uid") String uid, @Query("pwd") String pwd,@Query("orderno") String orderno);
    //删除订单
    @GET("/apph5/order/delete")
    Call<CancelDeleteOrder> OrderDelete(@Query("uid") String uid, @Query("pwd") String pwd,@Query("orderno") String orderno);
    //立即支付
    @GET("/apph5/order/payment")
    Call<OrderImmediatelyWxPay> ImmediatelyOrderWxPay(@Query("orderno") String orderno, @Query("type") String type);
    //立即支付
    @GET("/apph5/order/payment")
    Call<OrderImmediatelyAlipay> ImmediatelyOrderAlipay(@Query("orderno") String orderno, @Query("type") String type);
    //服务单立即支付
    @GET("/apph5/order/svr-payment")
    Call<OrderImmediatelyWxPay> ImmediatelyOrderSericeWxPay(@Query("sorder_no") String sorder_no, @Query("type") String type);
    //服务单立即支付
    @GET("/apph5/order/svr-payment")
    Call<OrderImmediatelyAlipay> ImmediatelyOrderSericeAlipay(@Query("sorder_no") String sorder_no, @Query("type") String type);
    //订单详情
    @GET("/apph5/api/odinfo-v2")
    Call<DetailsOrder> getOrderDetail(@Query("uid")  String uid,@Query("pwd")  String pwd,@Query("orderno")  String orderno);
    //反馈联系方式
    @FormUrlEncoded
    @POST("/apph5/feedback/add-contact")
    Call<ResponseBody> feedback_co
            (
                    @Field("feedback_id") String feedback_id,
                    @Field("contact") String contact
            );
    //提交反馈
    @FormUrlEncoded
    @POST("/apph5/feedback/add-feedback")
    Call<FeedbackF> feedback_f
            (
                    @Field("uid") String uid,
                    @Field("pwd") String pwd,
                    @Field("content") String content
            );
    //订单列表
    @GET("/apph5/api/orders")
    Call<OrderList> getOrderList(@Query("uid")  String uid, @Query("pwd") String pwd,@Query("page") String page);

}
