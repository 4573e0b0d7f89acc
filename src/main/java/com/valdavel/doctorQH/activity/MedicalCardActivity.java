/*
 * Lists a patient's medical cards at one hospital, draws a barcode for each card number, and lets
 * the user switch hospital, switch to a family member or bind a new card. onCreate reads the
 * hospital and identity from intent extras or, when there are none, from shared preferences, then
 * calls getMedicalCard, which clears the list, posts a request and refills datas for the adapter.
 * Barcode bitmaps live in barcodeImgCache; they are filled ahead of time after each load and read
 * by the adapter. When started with extras, the screen acts as a picker that returns the tapped
 * card's type code and number to the caller.
 */
package com.valdavel.doctorQH.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.FamilyInfo;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MedicalCardActivity extends BaseAppCompatActivity {
	private SharedPreferences prefs;
	private Button submit;
	private PopupMenu popup;
	private TextView title;
	private ImageButton title_confirm;
	private TextView empty_text;
	private ImageView qrcodeView;
	private ProgressBar empty_progress;
	private View empty_view;
	private ListView listView;
	private ArrayList<MedicalCardItem> datas;
	private ArrayList<FamilyInfo> familyInfos;
	private MedicalCardAdapter adapter;
	/**
	 * Display density read in onCreate, used to turn the 300 and 150 dp sizes into pixels; for
	 * example, 2.0 gives a 600 px wide barcode.
	 */
	private float density;
	private String token;
	private String hos_code;
	private String hos_name;
	private String identy_id;
	/**
	 * Identity the card query runs for; it starts as identy_id and the popup menu changes it to a
	 * family member's identyId or back to the user's own.
	 */
	private String choose_identy_id;
	private String user_name;
	private Bundle extras;
	/**
	 * Shows an error dialog for the text in msg.obj and swaps the empty view from spinner to text;
	 * error callbacks post here so these view changes run on the looper of the thread that built
	 * the activity, which is the main thread.
	 */
	private Handler errorHandler = new Handler() {
		@Override public void handleMessage (Message msg) {
			super.handleMessage(msg);
			final String result = (String)msg.obj;
			empty_text.setVisibility(View.VISIBLE);
			empty_progress.setVisibility(View.GONE);
			//显示报错消息 
			new SweetAlertDialog (MedicalCardActivity.this, SweetAlertDialog.ERROR_TYPE)
			.setContentText(result)
			.setConfirmText("确认")
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener () {
				@Override public void onClick (SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			})
			.show();
		}
	};
	@Override protected void onCreate (@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_card);
		prefs = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
		token = prefs.getString("token", null);
		extras = getIntent().getExtras();
		//获取_医院信息
		if (extras != null) {
			hos_code = extras.getString("hospital_code");
			hos_name = extras.getString("hospital_name");
			identy_id = extras.getString("identyId");
			user_name = extras.getString("user_name");
		} else {
			hos_code = prefs.getString("hospital_code", null);
			hos_name = prefs.getString("hospital_name", null);
			identy_id = prefs.getString("identyId", null);
			user_name = prefs.getString("user_name", null);
		}
		choose_identy_id = identy_id;
		//_初始化界面
		initActionBar();
		//获取屏幕密度
		DisplayMetrics metrics = new DisplayMetrics ();
		this.getWindowManager()
			.getDefaultDisplay()
			.getMetrics(metrics);
		density = metrics.density;
		//初始化视图
		empty_view = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		empty_text = (TextView)empty_view.findViewById(R.id.empty_text);
		empty_progress = (ProgressBar)empty_view.findViewById(R.id.empty_progress);
		qrcodeView = (ImageView)findViewById(R.id.qrcode);
		listView = (ListView)findViewById(R.id.medical_card_list);
		((ViewGroup)listView.getParent()).addView(empty_view);
		listView.setEmptyView(empty_view);
		// Only in picker mode does tapping a card end the screen with RESULT_OK; otherwise taps on
		// rows do nothing beyond the barcode listener set in the adapter.
		if (extras != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
				@Override public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
					MedicalCardItem item = (MedicalCardItem)parent.getItemAtPosition(position);
					Intent intent = new Intent ();
					//返回给上个页面卡类型、卡号
					intent.putExtra("treat_card_type_code", item.card_type_code);
					intent.putExtra("treat_card", item.card_no);
					setResult(RESULT_OK, intent);
					MedicalCardActivity.this.finish();
					MedicalCardActivity.this.overridePendingTransition(0, 0);
				}
			});
		}
		// datas is handed to the adapter by reference, so the later clear and addAll calls on this
		// list are what the ListView shows.
		datas = new ArrayList<MedicalCardItem> ();
		adapter = new MedicalCardAdapter(this, datas);
		listView.setAdapter(adapter);
		familyInfos = new ArrayList<FamilyInfo> ();
		//查询就诊卡
		getMedicalCard();
	}
	//初始化界面
	private void initActionBar () {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View mTitleView = getLayoutInflater()
			.inflate(R.layout.layout_title_back_menu, null);
		ActionBar.LayoutParams lp =
			new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
									   ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(mTitleView, lp);
		((Toolbar)mTitleView.getParent()).setContentInsetsAbsolute(0, 0);
		title = (TextView)mTitleView.findViewById(R.id.title_text);
		title.setText(hos_name);
		title_confirm = (ImageButton)mTitleView.findViewById(R.id.title_confirm);
		// In picker mode the hospital title and member menu are disabled and hidden, so the query
		// stays on the hospital and identity passed in.
		if (extras != null) {
			title.setEnabled(false);
			title_confirm.setEnabled(false);
			submit = (Button)findViewById(R.id.doctor_confirm_submit);
			submit.setVisibility(View.INVISIBLE);
			title_confirm.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Opens the hospital chooser; its result comes back to onActivityResult under request code 4.
	 */
	public void onSelectEvent (View view) {
		Intent intent = new Intent (this, ChooseHospitalActivity.class);
		intent.putExtra("startActivityForResult", true);
		startActivityForResult(intent, 4);
		overridePendingTransition(0, 0);
	}
	/**
	 * Opens card binding; a RESULT_OK under request code 2 reloads the card list.
	 */
	public void onAddEvent (View view) {
		Intent intent = new Intent (this, BindingCardActivity.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(0, 0);
	}
	/**
	 * The first call builds the popup, adds the user's own entry with id 0 and then loads family
	 * members, which shows the popup when that request ends; later calls only show the built
	 * popup, so members are fetched once per activity.
	 */
	public void onConfirmEvent (View view) {
		if (popup == null) {
			popup = new PopupMenu (this, title_confirm
								   , Gravity.BOTTOM);
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener () {
				@Override public boolean onMenuItemClick (MenuItem item) {
					// Item id 0 is the user; id n is familyInfos entry n - 1, matching the ids
					// given in getFamilyInfo, so id 2 selects familyInfos.get(1).
					int order = item.getItemId();
					if (order != 0) {
						FamilyInfo family = familyInfos.get(order - 1);
						choose_identy_id = family.identyId;
					} else {
						choose_identy_id = identy_id;
					}
					getMedicalCard();
					return true;
				}
			});
			Menu menu = popup.getMenu();
			menu.add(Menu.FIRST, 0, 0, user_name);
			//将数据添加到Menu
			getFamilyInfo();
		} else {
			popup.show();
		}
	}
	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					// 绑定新卡后刷新
					getMedicalCard();
				}
				break;
			case 4:
				if (resultCode == RESULT_OK) {
					// A new hospital changes the title and the query; the chosen identity is kept.
					hos_code = data.getStringExtra("hospital_code");
					hos_name = data.getStringExtra("hospital_name");
					title.setText(hos_name);
					getMedicalCard();
				}
				break;
		}
	}
	public void onCancelEvent (View view) {
		finish();
		overridePendingTransition(0, 0);
	}
	//查询就诊卡
	public void getMedicalCard () {
		// Clearing the list first makes the empty view appear with its spinner while the request
		// runs.
		empty_progress.setVisibility(View.VISIBLE);
		empty_text.setVisibility(View.GONE);
		datas.clear();
		adapter.notifyDataSetChanged();
		JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
		param.addProperty("hos_code", hos_code);
		param.addProperty("identy_id", choose_identy_id);
		param.addProperty("token", token);
		httpRequest("http://health.example:8088/rmc/mobile/web", param, "S_07020"
					, new HttpRequestCallBackSimpleNoDialog (this) {
						@Override public void onReturnString (String result) {
							// Result code 1 is the only success value; any other code goes to
							// error with the server message, while a null parse or an empty list
							// just shows the empty text.
							HttpRequestResult<MedicalCardItem> medicalCard = gson.fromJson(result, new TypeToken<HttpRequestResult<MedicalCardItem>> () {
									}.getType());
							if (medicalCard != null) {
								if (medicalCard.result == 1) {
									if (medicalCard.data_list != null && medicalCard.data_list.size() > 0) {
										// The list is replaced on the UI thread because datas
										// backs the adapter; barcodes are generated before
										// notifyDataSetChanged so getView finds them cached.
										runOnUiThread(new Runnable () {
											@Override public void run () {
												datas.clear();
												datas.addAll(medicalCard.data_list);
												//添加到缓存中
												putAllBarcodeBitmap(datas);
												adapter.notifyDataSetChanged();
											}
										});
									} else {
										empty_text.setVisibility(View.VISIBLE);
										empty_progress.setVisibility(View.GONE);
									}
								} else {
									error(medicalCard.message);
								}
							} else {
								empty_text.setVisibility(View.VISIBLE);
								empty_progress.setVisibility(View.GONE);
							}
						}
						@Override public void error (Object message) {
							Message msg = new Message ();
							msg.what = 1;
							msg.obj = message;
							errorHandler.sendMessage(msg);
						}
					});
	}
	//查询家庭成员
	private void getFamilyInfo () {
		JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
		param.addProperty("identy_id", identy_id);
		param.addProperty("token", token);
		httpRequest("http://health.example:8088/rmc/mobile/web", param, "S_03010"
					, new HttpRequestCallBackSimpleNoDialog (this) {
						@Override public void onReturnString (String result) {
							HttpRequestResult<FamilyInfo> info = gson.fromJson(result, new TypeToken<HttpRequestResult<FamilyInfo>> () {
									}.getType());
							if (info != null) {
								if (info.result == 1) {
									if (info.data_list != null && info.data_list.size() > 0) {
										familyInfos.addAll(info.data_list);
										// Ids start at 1 because id 0 is the user's own entry; the
										// loop covers all of familyInfos, which only this call
										// fills.
										for (int i = 0;i<familyInfos.size();i++) {
											FamilyInfo family = familyInfos.get(i);
											Menu menu = popup.getMenu();
											menu.add(Menu.FIRST, i + 1, 0, family.name);
										}
									}
								}
							}
							popup.show();
						}
						@Override public void error (Object message) {
							popup.show();
						}
					});
	}
	/**
	 * Builds a new barcode for the card number on each tap at the list size and shows it in a
	 * plain dialog; if encoding throws, the dialog still opens with the image as inflated.
	 */
	private void showQRCodeDialog (String content) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View barcodeView = inflater.inflate(R.layout.medical_card_barcode, null);
		ImageView barcodeImage = (ImageView)barcodeView.findViewById(R.id.barcode);
		Bitmap bitmap = null;
		try {
			// Height is integer division of the width: at density 1.5 the barcode is 450 by 150
			// pixels.
			bitmap = DoctorUtil.createBarcode(content
											  , (int)(300 * density)
											  , (int)(300 * density) / 3
											  , 0);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			barcodeImage.setImageBitmap(bitmap);
		}
		new AlertDialog.Builder(this).setView(barcodeView).create().show();
	}

    /**
     * 预先生成条码并存入缓存
     */
    private void putAllBarcodeBitmap(ArrayList<MedicalCardItem> medicalCardItems) {
        // Null or empty input does nothing; null items and items without a card number are
        // skipped, and every other number gets a freshly generated entry that replaces any earlier
        // one.
        if (medicalCardItems == null || medicalCardItems.isEmpty()) {
            return;
        }
        for (MedicalCardItem item : medicalCardItems) {
            if (item == null || item.card_no == null) {
                continue;
            }
            putBarcodeBitmap(item.card_no);
        }
    }
    
    /**
     * Passing a null bitmap makes putBitmap generate the barcode itself.
     */
    private void putBarcodeBitmap(String cardNo) {
        if (cardNo != null) {
            putBitmap(cardNo, null);
        }
    }

    /**
     * Returns the cached barcode, or builds and caches one when the number has no entry or the
     * collector has cleared its soft reference; a failed build stores a reference to null, so the
     * next call tries again.
     */
    private Bitmap getBarcodeBitmap(String cardNo) {
        SoftReference<Bitmap> softReference = barcodeImgCache.get(cardNo);
        Bitmap bitmap = null;
        if (softReference == null) {
            try {
                bitmap = DoctorUtil.createBarcode(cardNo
                                                  , (int) (300 * density)
                                                  , (int) (300 * density) / 3
                                                  , 0);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            barcodeImgCache.put(cardNo, new SoftReference<>(bitmap));
        } else {
            bitmap = softReference.get();
            if (bitmap == null) {
                try {
                    bitmap = DoctorUtil.createBarcode(cardNo
                                                      , (int) (300 * density)
                                                      , (int) (300 * density) / 3
                                                      , 0);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                barcodeImgCache.put(cardNo, new SoftReference<>(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Stores the given bitmap under the card number, or generates one when it is null, and returns
     * what was stored; an empty or null number returns null and leaves the cache unchanged.
     */
    public Bitmap putBitmap(String cardNo, Bitmap bitmap) {
        if (TextUtils.isEmpty(cardNo)) {
            return null;
        }
        if (cardNo != null) {
            if (bitmap != null) {
                barcodeImgCache.put(cardNo, new SoftReference<>(bitmap));
            } else {
                try {
                    bitmap = DoctorUtil.createBarcode(cardNo
                                                      , (int) (300 * density)
                                                      , (int) (300 * density) / 3
                                                      , 0);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                barcodeImgCache.put(cardNo, new SoftReference<>(bitmap));
            }
        }
        return bitmap;
    }
    
    
    /**
     * Binds card entries to rows using the activity's density, hos_name and barcode cache, so
     * every row shows the current hospital name rather than one carried by the card.
     */
    class MedicalCardAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MedicalCardItem> cards;
		private LayoutInflater inflater;
		private ViewHolder holder;

		public MedicalCardAdapter (Context context, ArrayList<MedicalCardItem> cards) {
			this.context = context;
			this.cards = cards;
			this.inflater = LayoutInflater.from(this.context);
		}

		public void setData (ArrayList<MedicalCardItem> cards) {
			this.cards = cards;
		}

		@Override public int getCount () {
			return cards.size();
		}
		@Override public MedicalCardItem getItem (int position) {
			return cards.get(position);
		}

		@Override public long getItemId (int position) {
			return position;
		}
		@Override public View getView (final int position, View convertView, ViewGroup parent) {
			holder = new ViewHolder ();
			final MedicalCardItem detailItem = getItem(position);
			if (convertView == null) {
				//初始化ViewHolder
				convertView = inflater.inflate(R.layout.activity_medical_card_item, parent, false);
				holder.card_type = (TextView)convertView.findViewById(R.id.card_type);
				holder.hos_name = (TextView)convertView.findViewById(R.id.hos_name);
				holder.card_no = (TextView)convertView.findViewById(R.id.card_no);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.backgroud = (ImageView)convertView.findViewById(R.id.image_view);
				holder.barcode = (ImageView)convertView.findViewById(R.id.barcode);
				convertView.setTag(holder);
			} else {
				//取出holder
				holder = (ViewHolder)convertView.getTag();
			}
			//设置背景
			FrameLayout.LayoutParams layoutParams = 
				(FrameLayout.LayoutParams)holder.backgroud.getLayoutParams();
			// Without existing params, new ones are made 150 dp high, which is 300 px at density
			// 2.0.
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT
															 , (int)(150 * density));
			}
			// Type code 01 gets a masked number: each digit with six digits before it and four
			// after becomes '*', so 123456789012345678 shows as 123456********5678, and numbers of
			// ten digits or fewer stay unchanged. Margins are raw pixels, not scaled by density.
			if (TextUtils.equals(detailItem.card_type_code, "01")) {
				holder.backgroud.setImageResource(R.drawable.medical_card_item_bg_1);
				layoutParams.setMargins(12, 0, 12, 0);
				holder.card_no.setText(detailItem.card_no == null ? "" : detailItem.card_no.replaceAll("(?<=\\d{6})\\d(?=\\d{4})", "*"));
			} else if (TextUtils.equals(detailItem.card_type_code, "11")) {
				holder.backgroud.setImageResource(R.drawable.medical_card_item_bg_3);
				layoutParams.setMargins(12, 0, 12, 0);
				holder.card_no.setText(detailItem.card_no);
			} else {
				holder.backgroud.setImageResource(R.drawable.medical_card_item_bg_2);
				layoutParams.setMargins(0, 0, 0, 0);
				holder.card_no.setText(detailItem.card_no);
			}
			holder.backgroud.setLayoutParams(layoutParams);
			//设置数据
			if (holder.card_type != null) {
				holder.card_type.setText(detailItem.card_type == null ? "" : String.valueOf(detailItem.card_type));
			}

			if (holder.hos_name != null) {
				holder.hos_name.setText(hos_name == null ? "" : hos_name);
			}
			
			if (holder.name != null) {
				holder.name.setText(detailItem.name == null ? "" : detailItem.name);
			}

			// Rows with a card number show the cached barcode and open the larger dialog on tap;
			// rows without one hide the barcode and drop any listener a recycled row still
			// carries.
			if (holder.barcode != null) {
				if (!TextUtils.isEmpty(detailItem.card_no)) {
					holder.barcode.setVisibility(View.VISIBLE);
                    Bitmap bitmap = getBarcodeBitmap(detailItem.card_no);
                    if (bitmap != null) {
                        holder.barcode.setImageBitmap(bitmap);
                    }
					holder.barcode.setOnClickListener(new View.OnClickListener () {
						@Override public void onClick (View v) {
							showQRCodeDialog(detailItem.card_no);
						}
					});
				} else {
					holder.barcode.setVisibility(View.GONE);
					holder.barcode.setOnClickListener(null);
				}
			}
			return convertView;
		}
		public class ViewHolder {
			public TextView card_type;
			public TextView hos_name;
			public TextView card_no;
			public TextView name;
			public ImageView backgroud;
			public ImageView barcode;
		}
	}
	/**
	 * Gson fills these from each data_list entry by matching JSON keys to field names; card_no
	 * doubles as the barcode cache key.
	 */
	public static class MedicalCardItem implements HttpRequestResult.DataCheck {
		public String card_type_code;
		public String card_type;
		public String card_no;
		public String name;
		@Override public boolean checkValidity () {
			return false;
		}
	}

    /**
     * Keyed by card number; soft references let the system reclaim bitmaps under memory pressure,
     * and the synchronized wrapper makes each single get or put atomic.
     */
    private Map<String, SoftReference<Bitmap>> barcodeImgCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
}
