/*
 * Runs the stick-shaking screen, where twenty stick sprites in a tube sway with the phone's
 * sideways tilt from the accelerometer, or with random angles when zdyaoqian is set.
 * onSensorChanged stores each reading, and on each drawing pass the first-list steps turn it into
 * the shared tagAngle and accelerate. Every stick's RotateAnimat steps then turn, clamp, re-centre
 * and lift that stick. After enough hard shakes, a stick that has risen far enough flies out: the
 * sensor is released, the other sprites reset and shrink aside, and touching the flown stick opens
 * QianWenActivity.
 */
package oms.mmc.qifumingdeng.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.QianWenActivity;
import oms.mmc.qifumingdeng.util.MyRandom;
import oms.mmc.qifumingdeng.util.Operatable.AstrictOperate;
import oms.mmc.qifumingdeng.util.Operatable.FreeOperate;
import oms.mmc.qifumingdeng.util.Runner;
import oms.mmc.qifumingdeng.util.SoundPlayer;
import oms.mmc.qifumingdeng.util.Sprite;
import oms.mmc.qifumingdeng.util.Sprite.RotateAnimat;
import oms.mmc.qifumingdeng.util.Sprite.ScaleAnimat;

/**
 * 求签界面的视图类
 */
public class MyQianView extends Runner implements SensorEventListener {

    /**
     * value2 holds the newest reading (the raw x acceleration, or the random angle in auto mode)
     * and value1 the previous pass's; their difference becomes accelerate.
     */
    private float value1;  //用于传存时时值
    private float value2;

    private float shakeAngle; //保存限幅后的值

    private float xcRotate; //保存求签时旋转的支点 x
    private float ycRotate; // y


    /**
     * Difference between the previous reading and the current one; its size gates the shake sound
     * (over 4 or 10), the random jitter (over 4) and stick lifting (over 15).
     */
    private float accelerate;
    /**
     * Swing target shared by all sticks in one pass: the negated clamped tilt, or a random angle
     * in auto mode.
     */
    private float tagAngle;
    private float rangeAngle;
    /**
     * Set by getRandomRang; rangeAngleR is the turn limit that each stick stores under key "0".
     */
    private float rangeAngleR;

    //为true时自动随机摇签
    public boolean zdyaoqian = false;


    public void setAutoTag(boolean isAuto){
        zdyaoqian = isAuto;
    }

    private Bitmap tongMap;
    private Bitmap tongBMap;
    private Bitmap tagMap;

    /**
     * Counts hard-shake lift steps over all sticks together; no stick flies out until it exceeds
     * 35.
     */
    private int shakeCount = 0;

    private int tagCount = 20;

    private SensorManager mSensorManager; //监听传感器的管理器

    public FreeOperate<Object> endOperate;

    /**
     * Null until a stick flies out; once set, tagAngle and accelerate stop updating and no second
     * stick can fly.
     */
    private Sprite flySprite;

    private ImageView imgView;
    private ImageView imgTishi;

    private SoundPlayer soundPlayer;

    public MyQianView(Activity ac, MySurfaceView msv) {
        super(ac, msv);

        soundPlayer = new SoundPlayer(ac);

        //需要注册和销毁的工作
        onPaintingOperate = new FreeOperate<Object>() {
            @Override
            public <F> F frOperate(Object ob) {
                try {
                    // Listens to the accelerometer at the fastest rate; any exception is printed
                    // and swallowed.
                    mSensorManager = (SensorManager) getActivity().getSystemService(
                            Context.SENSOR_SERVICE);

                    //注册加速度传感器,并设定传感器向应用中上传数据的时间间隔
                    mSensorManager.registerListener(MyQianView.this,
                            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_FASTEST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // Stops sensor updates; the fly-out step calls this directly, so tilting no longer moves
        // anything.
        onPaintedOperate = new FreeOperate<Object>() {
            @Override
            public <F> F frOperate(Object ob) {
                //取消注册传感器监听
                mSensorManager.unregisterListener(MyQianView.this);

                return null;
            }
        };


        imgView = new ImageView(ac);
        imgView.setBackgroundResource(R.drawable.qifumingdeng_lingqian_tishi);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The hint sits three quarters of the way down and is centred; it hides when tapped or
        // after five seconds.
        params.topMargin         = displayMetrics.heightPixels / 4 * 3;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        ac.addContentView(imgView, params);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgView.setVisibility(View.GONE);
            }
        });

        imgTishi = new ImageView(ac);
        imgTishi.setBackgroundResource(R.drawable.qifumingdeng_qian_jieshao);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imgTishi.setVisibility(View.GONE);
        ac.addContentView(imgTishi, param);

        // Tapping the full-screen intro hides it and saves showtishi as true in the benmingfo
        // preferences.
        final SharedPreferences shar = getActivity().getSharedPreferences("benmingfo", Context.MODE_PRIVATE);

        imgTishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTishi(false);
                SharedPreferences.Editor edit = shar.edit();
                edit.putBoolean("showtishi", true);
                edit.commit();
            }
        });
    }

    public void showTishi(boolean bol) {
        if(bol){
            imgTishi.setVisibility(View.VISIBLE);
        }else{
            imgTishi.setVisibility(View.GONE);
        }
    }

    public void onStart() {

        onPainting(); //开启画线程
        tongMap = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.qifumingdeng_qiantong2);
        tongBMap = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.qifumingdeng_qiantong1);

        final Sprite tong = new Sprite(tongMap, getDisplayMetrics().widthPixels / 2,
                getDisplayMetrics().heightPixels / 5 * 3, getActivity(), true);

        // The back part of the tube goes to painter index 0 so that it draws behind the sticks,
        // while tong is appended last and draws in front.
        final Sprite tongb = new Sprite(tongBMap, tong.getX(), tong.getY(), getActivity(), false);

        tagMap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.qifumingdeng_tag);
        // cxy is the stick bitmap's bottom centre; lxy[0] and rxy[0] are the tube centre ±1/5 of
        // its width, the band that stick bottoms are kept inside.
        final float cxy[] = new float[]{tagMap.getWidth() / 2, tagMap.getHeight() };
        final float rxy[] = new float[]{tong.getcX() + tong.getWidth() / 5.0f, tong.getY()};
        final float lxy[] = new float[]{tong.getcX() - tong.getWidth() / 5.0f, tong.getcY()};

        xcRotate = tong.getcX();
        // All sticks turn about this point 300 px below the tube's top, the same depth passed to
        // getRandomRang, so the stick angles match the tube's span.
        ycRotate = tong.getY() + 300;

        getFirstList().add(new FreeOperate<Canvas>() {
            @Override
            public <F> F frOperate(Canvas ob) {
                ob.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                return null;
            }
        });
        getFirstList().add(new FreeOperate<Canvas>() {
            @Override
            public <F> F frOperate(Canvas ob) {
                if(flySprite==null){
                    if (zdyaoqian) { // 自动摇签时随机取角度
                        // If nextInt(37) gives 0 to 36, this picks -18 to 18, the same bound as
                        // the tilt clamp; storing it in value2 lets accelerate measure the jump
                        // between random angles.
                        tagAngle = 18 - MyRandom.nextInt(37);
                        value2 = tagAngle;
                    } else {
                        tagAngle = -shakeAngle; //摇动时签的角度
                    }
                    accelerate = (value1 - value2);// 加速度 上次值与本次值的差值
                    value1 = value2;   //保存本次值，准备下次比较
                }

                float vol = Math.abs(accelerate);
                float vtl = Math.abs(tagAngle);
                // Sound needs either a fast change with a real lean (change over 4 and angle over
                // 5) or a very fast change alone (over 10).
                if ((vol > 4 && vtl > 5) || vol > 10) {  //对幅度的频率的双重限制
                    playSd(null);
                }
                return null;
            }
        });

        // Must run before the loop, because it also sets rangeAngleR, which each stick stores as
        // its limit.
        final ArrayList<Float> rdda = getRandomRang(tagCount, tongMap.getWidth(), 300);


        for (int i =0;i<tagCount;i++){
            // Every stick starts at the same spot centred on the tube; the same expression
            // restores that spot whenever a stick is reset.
            final Sprite tag = new Sprite(tagMap, tong.getcX(), tong.getcY()+(tong.getHeight()-tagMap.getHeight())/2.0f-6, getActivity(), true);

            // Inserting at a random index up to i shuffles the drawing order, so the stick overlap
            // differs on each run.
            getPainterList().add(MyRandom.nextInt(i+1), tag);
            tag.setAngle(rdda.get(i), new float[]{xcRotate, ycRotate});
            tag.setId(i);
            final RotateAnimat rotateAnimat =tag.new RotateAnimat();
            // Key "0" holds the turn limit and key "1" the running turn from the base angle; the
            // second step keeps "1" between 0 and the limit.
            tag.getDataMap().put("0", rangeAngleR);
            tag.getDataMap().put("1",0.0f);
            rotateAnimat.rx = xcRotate;
            rotateAnimat.ry = ycRotate;

            // Step one: while the phone is tilted, tagAngle becomes this pass's turn, and a stick
            // already leaning the other way turns less. For example, leaning 10 with tagAngle -6
            // gives -6·6/11 ≈ -3.3. The turn is added to key "1" even when it was not just
            // updated.
            rotateAnimat.keyList.add(0, new AstrictOperate<String, RotateAnimat>() {
                @Override
                public String asOperate(RotateAnimat obb) {

                    final Sprite ob = obb.getAnimatSprite() ;
                    //手机角度大于0.05时赋值
                    if (Math.abs(shakeAngle)>0.05) {
                        float myAngle = tagAngle;
                        float absAngle = Math.abs(ob.getAngle());
                        if((ob.getAngle()<0 && myAngle>0)||(ob.getAngle()>0 && myAngle<0)){
                            myAngle = (absAngle / 2 + 1) * myAngle / (absAngle / 1 + 1);
                        }
                        rotateAnimat.rSpeed = myAngle;


                    }
                    float nowAngle =  (Float)ob.getMapData("1");
                    nowAngle += rotateAnimat.rSpeed;
                    tag.getDataMap().put("1",nowAngle );

                    return null;
                }
            });
            rotateAnimat.keyList.add(new AstrictOperate<String, RotateAnimat>() {

                // A point one tube height above the stick's bottom centre, in bitmap coordinates;
                // re-centring rotates about it.
                private float cxy2[] = new float[]{tagMap.getWidth() / 2, tagMap.getHeight()-tongMap.getHeight() };


                // Maps the bottom centre and that upper point through the sprite's matrix into
                // screen positions.
                private float[] getRtxy(Sprite ob) {
                    float[] xyc = new float[]{cxy[0], cxy[1], cxy2[0], cxy2[1]};
                    ob.getMatrix().mapPoints(xyc);
                    return xyc;
                }

                @Override
                public String asOperate(RotateAnimat obb) {
                    Sprite ob = obb.getAnimatSprite() ;
                    float nowAngle = (Float)ob.getMapData("1");
                    float allAngle = (Float)ob.getMapData("0");
                    float arg = ob.getAngle();

                    float addang = nowAngle - allAngle;
                    float myAngle = 0;
                    // Clamps the running turn: with limit 12 and a total of 14, the stick turns
                    // back by 2 and 12 is stored; a total below zero is turned back up to 0.
                    if(addang >=0){//超过极值，恢复到最大角度
                        ob.setAngle(arg-addang, new float[]{xcRotate, ycRotate});
                        ob.getDataMap().put("1",allAngle );
                    }else if(nowAngle<=0){ //小于0,恢复到0
                        ob.setAngle(arg-nowAngle, new float[]{xcRotate, ycRotate});
                        ob.getDataMap().put("1",0.0f );
                    }

                    float[] dxy = new float[]{lxy[0], rxy[0]};
                    float[] xyc = getRtxy(ob);
                    // If the bottom drifts outside the band, the stick turns about its upper point
                    // by a third of the overshoot, so 6 px past the left bound gives -2. Otherwise
                    // a change over 4 adds tagAngle·nextInt(5)/10 as jitter.
                    if (xyc[0] < dxy[0]) {//纠正 摇签角度和 签支点在x轴上侧滑
                        myAngle = (xyc[0] - dxy[0]) / 3.f;
                    } else if (xyc[0] > dxy[1]) {
                        myAngle = (xyc[0] - dxy[1]) / 3.f;
                    } else if (Math.abs(accelerate) > 4) {
                        myAngle = tagAngle * (MyRandom.nextInt(5) / 10.0f) ;
                    }
                    ob.setAngle(ob.getAngle() + myAngle, new float[]{xyc[2], xyc[3]});


                    return null;
                }
            });
            //脱落逻辑
            rotateAnimat.keyList.add(new AstrictOperate<String, RotateAnimat>() {


                // This stick's upward offset, stored as a negative number; each stick has its own
                // because each gets its own step object.
                private float flyY;
                @Override
                public String asOperate(RotateAnimat obb) {
                    Sprite ob = obb.getAnimatSprite() ;
                    float nowAngle = (Float)ob.getMapData("1");
                    float allAngle = (Float)ob.getMapData("0");
                    float dimy = Math.abs(tagAngle);
                    float acc = Math.abs(accelerate);
                    boolean absacc = false;

                    if(acc>15){
                        absacc=true;
                    }

                    // Only sticks whose base angle lies between 90% and 10% of -rangeAngleR can
                    // come loose; with rangeAngleR 12, that is -10.8 to -1.2 degrees.
                    if(rdda.get(ob.getId())>-rangeAngleR/10.0f*9 && rdda.get(ob.getId())<-rangeAngleR/10.0f){//临界内
                        //处于要脱签的角度范围且加速时，签向上脱出
                        if (((nowAngle<3 && nowAngle>-2 && tagAngle<0)||(nowAngle<2+allAngle && nowAngle>allAngle-3 && tagAngle>0)) && absacc) {
                            // Reached only on a hard shake (change over 15) while the stick is at
                            // either end of its swing: near 0 while turning negative, or near the
                            // limit while turning positive.
                            shakeCount++;
                            // Rises by a random amount bounded by the size of the change.
                            dimy = MyRandom.nextInt((int)acc+1);
                            flyY = flyY - dimy;
                            ob.setcY(ob.getcY() - dimy); //脱落
                            // "3" is the valueMap key of the fly-out step; it is returned once the
                            // stick is more than a quarter tube height up, no stick has flown yet
                            // and more than 35 lifts have happened.
                            if(-flyY>tongMap.getHeight()/4 && flySprite==null && shakeCount>35){ //超过签筒高度的1/4且摇动次数足够时飞签

                                return "3";
                            }
                        } else if (!absacc && dimy < -flyY / 7.0f) {
                            //减速后加签的恢复，在y轴上回退
                            float dnsp = MyRandom.nextInt(40/((int)dimy+1)); //恢复速度
                            // When shaking calms and the lean is under a seventh of the rise, the
                            // stick slips back by a random step below 40/(lean+1), for example
                            // below 10 for a lean of 3; the last step snaps it home.
                            if (-flyY >dnsp) {
                                flyY += dnsp; //恢复
                                ob.setcY(ob.getcY() + dnsp);
                            } else { //恢复后

                                // Rebuilds the stick at its start spot with its base angle plus
                                // the running turn, so it lands where it began.
                                ob.setMatrix(new Matrix());//恢复点前的准备
                                ob.setcXY(xcRotate,
                                        tong.getcY() + (tong.getHeight() - tagMap.getHeight()) / 2.0f - 6);
                                ob.setAngle(rdda.get(ob.getId())+nowAngle , new float[]{xcRotate, ycRotate});
                                flyY = 0;
                            }
                        }
                    }

                    return null;
                }
            });

            rotateAnimat.valueMap.put("3",new FreeOperate<RotateAnimat>() {//单纯脱落逻辑加飞签逻辑
                @Override
                public <F> F frOperate(RotateAnimat obb) {
                    final Sprite ob = obb.getAnimatSprite();

                    // Swaps the swing animation for a fly-out animation with rSpeed -20, whose
                    // step turns the stick by -45 on each pass.
                    obb.removeTheAnimat();
                    final RotateAnimat rotateAnimat = ob.new RotateAnimat();
                    rotateAnimat.rx = (ob.getcX()*15/22f);
                    rotateAnimat.ry = (ob.getcY()*9/10f);


                    rotateAnimat.rSpeed = -20;
                    rotateAnimat.keyList.add(new AstrictOperate<String, RotateAnimat>() {
                        private  int time = 0;
                        @Override
                        public String asOperate(RotateAnimat obb) {
                            final Sprite ob = obb.getAnimatSprite();
                            ob.setAngle(ob.getAngle()-45, null);
                            // From the tenth pass on, the stick also drops by tagHeight/12 per
                            // pass and rSpeed is zeroed.
                            if(time>8){
                                ob.getMatrix().postTranslate(0, tagMap.getHeight()/12);
                                rotateAnimat.rSpeed = 0;
                            }else{
                                time++;
                            }
                            // Stops once the stick is below 1.25 times the tube's top y. It then
                            // resets the angle, removes the rotation, calls endOperate, and makes
                            // a touch on the stick open QianWenActivity with result 10 and close
                            // this screen.
                            if(ob.getcY()>tong.getY()/2.0f*2.5){

                                ob.setAngle(0.0f, null);

                                ob.getStaticAnimat(RotateAnimat.class.getName()).removeTheAnimat();

                                endOperate.frOperate(null);
                                getTouchOperate().actionDownOperate  = new AstrictOperate<Object, MotionEvent>() {
                                    @Override
                                    public Object asOperate(MotionEvent obs) {
                                        if(ob.contain(obs.getX(),obs.getY())){
                                            showTishi(false);
                                            Intent intent = new Intent(getActivity(), QianWenActivity.class);
                                            getActivity().setResult(10);
                                            getActivity().startActivity(intent);
                                            getActivity().finish();
                                            getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        }
                                        return null;
                                    }
                                };
                            }
                            return null;
                        }
                    });
                    rotateAnimat.addTheAnimat();//开始飞签动画

                    // Every painter gets a scale-away animation. All except the flown stick, the
                    // back tube at index 0 and the front tube at the last index first lose their
                    // swing and return to their start spot and base angle.
                    for(int k=0;k<getPainterList().size();k++){

                        final Sprite sp = (Sprite) getPainterList().get(k);
                        if(sp!=ob && k!=0 && k<getPainterList().size()-1){
                            sp.getStaticAnimat(RotateAnimat.class.getName()).removeTheAnimat();

                            sp.setMatrix(new Matrix());
                            sp.setcXY(tong.getcX(),tong.getcY()+(tong.getHeight()-tagMap.getHeight())/2.0f-6);
                            sp.setAngle(rdda.get(sp.getId()), new float[]{xcRotate, ycRotate});
                        }
                        // Each scale starter is inserted into the first list after its first two
                        // steps. On each pass the animation shifts right by 1/15 of the space to
                        // the right of the tube. It also sets negative scale speeds of the
                        // bitmap's width/50 and height/50 (integer division, so 120 px gives 2),
                        // and it ends once the tube's centre passes two thirds of the screen
                        // width.
                        final ScaleAnimat scaleAnimat = sp.new ScaleAnimat();
                        scaleAnimat.sy = tong.getY()+tong.getHeight();
                        scaleAnimat.keyList.add(0, new AstrictOperate<String, ScaleAnimat>() {
                            @Override
                            public String asOperate(ScaleAnimat obb) {
                                final Sprite ob = obb.getAnimatSprite();
                                if(tong.getcX()>displayMetrics.widthPixels/3*2) {

                                    scaleAnimat.removeTheAnimat();
                                }

                                ob.getMatrix().postTranslate((displayMetrics.widthPixels-tong.getX()-tong.getWidth())/15f, 0);

                                float ssx = ob.getSBitmap().getWidth()/50;

                                scaleAnimat.sSpeedX = -ssx;
                                scaleAnimat.sSpeedY = -ob.getSBitmap().getHeight()/50;
                                scaleAnimat.sx = tongb.getX();//给一个支点


                                return null;
                            }

                        });


                        //在画线程中添加缩放动画
                        getFirstList().add(k+2, new FreeOperate<Canvas>() {
                            @Override
                            public <F> F frOperate(Canvas ob) {
                                scaleAnimat.addTheAnimat();
                                return null;
                            }
                        });

                    }
                    // The last first-list entry becomes a step that cuts the list back to its
                    // first two entries, dropping the inserted scale starters.
                    getFirstList().set(getFirstList().size()-1, new FreeOperate<Canvas>() {
                        @Override
                        public <F> F frOperate(Canvas ob) {
                            FreeOperate<Canvas> obj1 = getFirstList().get(0);
                            FreeOperate<Canvas> obj2 = getFirstList().get(1);

                            getFirstList().removeAll(getFirstList());
                            getFirstList().add(obj1);
                            getFirstList().add(obj2);
                            return null;
                        }
                    });

                    onPaintedOperate.frOperate(null);  //取消注册传感器监听
                    flySprite = ob;
                    return null;
                }
            });
            rotateAnimat.addTheAnimat();//添加动画
        }

        // The back tube is drawn first and the front tube last, so the sticks appear inside the
        // tube; the fly-out loop relies on these two end positions.
        getPainterList().add(0, tongb);

        getPainterList().add(tong);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgView.setVisibility(View.GONE);
            }
        }, 5000);


    }

    private ArrayList<Float> getRandomRang(int count,float hx,float hy){
        float mjia ;

        ArrayList<Float> da = new ArrayList<Float>();
        // rangeAngle is the half-angle, in degrees, that width hx spans when seen from hy below.
        // The angles start at -0.8·rangeAngle and step by rangeAngle/count. With hx 200, hy 300
        // and count 20, rangeAngle is about 18.4 and the angles run from -14.7 to 2.8 in steps of
        // 0.92, in random order.
        rangeAngle = (float)(Math.atan(hx/2.0f/hy)/Math.PI*180);
        float lrxy = -rangeAngle / 5.f * 4;
        float mfen = -lrxy / count * 10 / 8;
        mjia = 0;
        for(int i =0;i<count;i++){

            mjia = (lrxy + i * mfen);
            da.add(MyRandom.nextInt(i+1),mjia);

        }
        // Minus the sum of the first and last angles: 14.7 - 2.8 ≈ 12.0 in that example.
        rangeAngleR = -(lrxy + mjia);

        return da;

    }



    private boolean isSound ;
    private void playSd(Sprite ob){

        // ob is null at the only call, so each call restarts the shake sound.
        if(ob==null || (!isSound && ob.getId()==10)){

            soundPlayer.stopPlay(SoundPlayer.SOUND_SHAKETAG);
            soundPlayer.playSound(SoundPlayer.SOUND_SHAKETAG, 1);
            isSound = true;
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int sensor = event.sensor.getType();
        float[] values = event.values;

        switch (sensor) {
            case Sensor.TYPE_ACCELEROMETER:
                // value2 keeps the raw x reading for accelerate; only shakeAngle is clamped to
                // ±18.
                value2 = values[0];

                //设定最大值

                if (values[0] < -18) {
                    shakeAngle = -18;
                } else if (values[0] > 18) {
                    shakeAngle = 18;
                }else{
                    shakeAngle = values[0];
                }


                break;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
