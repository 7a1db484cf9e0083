/*
 * Keeps a bitmap together with an Android Matrix that moves, scales and rotates it, and answers
 * position, size and hit-test questions by mapping points through that matrix. Each call to
 * onDraw() advances the optional frame animation, runs every queued Animats on the sprite's
 * TaskChain, and then draws the bitmap through the matrix. Animations are stored twice: in the
 * chain for running order, and in animatMap keyed by class name, so a sprite holds one animation
 * per class. dataMap is a scratch store that animation operations share through the sprite.
 */
package oms.mmc.qifumingdeng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 逻辑Drawable，可通过矩阵进行移动，缩放，旋转，并支持帧动画和复杂动画
 */
public class Sprite extends Painter<Bitmap> implements Cloneable{

    /**用来存数据，比如在复杂动画方法中的 AstrictOperate 需要存临时状态或数据，就可用，但要注意变量名不得重复，如果想直接用，那么
     * 复杂动画的键值就用它的类名，不行适当增加后缀进行修改就好了
    * */
    private HashMap<String,Object> dataMap = new HashMap<String, Object>();

    public  HashMap<String,Object> getDataMap(){ return dataMap ;}

    /**
     * The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
     * assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <D> D getMapData(String key){ return (D) dataMap.get(key); }

    /**默认画笔*/
    private static Paint defaultPaint = new Paint();

    /**动画视图总控任务列*/
    private TaskChain<Animats> animatChain;
    /**动画视图总隐射键，Animats的类名为键，用于查找对象*/
    private HashMap<String,Animats> animatMap;

    /**Sprite 的Logic图片*/
    protected Bitmap sBitmap;
    /**Sprite 图片的旋转角度*/
    private float angle;
    /**Sprite 逻辑Drawable的动画精灵工具*/
    private FramesAnimat framesAnimat;
    /**Sprite 逻辑Drawable的主矩阵控制器*/
    private Matrix matrix;


    /**构造方法，返回可以移动，缩放，旋转的图片
     *
     * @param drawable 所需绘制的逻辑Drawable
     * @param x LogicDrawable的X左上角(或含圆心的x坐标)
     * @param y LogicDrawable的Y左上角(或含圆心的y坐标)
     * @param context LogicDrawable使用环境
     * @param isCentreCoord LogicDrawable在matrix位移时，是否以中心坐标为标准(为true时以中心点为位移标准且x,y即为中心点坐标，否剑x,y为左上角坐标) */
    public Sprite(Bitmap drawable, float x, float y, Context context,boolean isCentreCoord) {
        super(drawable,x,y,context,isCentreCoord);
    }

    /**
     * Builds a fresh animation chain and matrix, then takes the bitmap and its size. The paint is
     * the static defaultPaint, one instance shared by every sprite set up this way, so changing it
     * changes them all.
     */
    @Override
    protected void init(Bitmap param) {
        /**初始化动画*/
        initAnimat();
        matrix = new Matrix();
        setSBitmap(param);
        /**设置默认画笔*/
        setMyPaint(defaultPaint);
    }


    /**初始化动画(clone时也需要执行)*/
    private void initAnimat(){
        // The decider always returns false, so addOperateTask stops at the first node and places
        // each newly added animation right after the head; the newest animation runs first.
        animatChain = new TaskChain<Animats>(new Operatable.AstrictOperate<Boolean, TaskInterface[]>(){
            @Override
            public Boolean asOperate(TaskInterface[] ob) {
                return false;
            }
        });
        animatMap = new HashMap<String, Animats>();
    }

    /**构造方法 可用于生成帧动画的Drawable
     *
     * @param animatFrames 逻辑图片动画帧
     * @param x 同构造方法1，必须填，开始播放动画时Drawable的X左上角(或含圆心的x坐标)
     * @param y 同构造方法1，必须填，开始播放动画时Drawable的Y左上角(或含圆心的x坐标)
     * @param context 要求同构造方法1
     * @param isCentreCoord 要求同构造方法1
     */
    public Sprite(Bitmap[] animatFrames, float x, float y, Context context,boolean isCentreCoord) {
        // The first frame becomes the starting bitmap and sets the size, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        this(animatFrames[0],x,y,context,isCentreCoord);
        setAnimatFrames(animatFrames, null);
    }

    /**返回旋转角度*/
    public float getAngle() {
        return angle;
    }

    /**返回经矩阵变换后的矩形*/
    public RectF getRectF(){
        RectF rectF = new RectF(0,0,width,height);
        // mapRect gives the axis-aligned bounds of the transformed bitmap. A 100x50 bitmap rotated
        // 90 degrees reports 50 wide and 100 high.
        matrix.mapRect(rectF);
        return rectF;
    }

    /**是否点击了图片上的点(相对于图片的运动情况,点击图片也说明图片是有效布局中的一点)
     *
     * @param x 被检测的X轴位置
     * @param y 被检测的Y轴位置
     * @return 是否包含该坐标
     */
    public boolean contain(float x,float y){
        RectF rcf = new RectF(0, 0, width, height);
        Matrix mtx = new Matrix();
        // The touch point is mapped back into the bitmap's own unrotated, unscaled space and
        // tested against 0..width and 0..height, so rotated sprites are hit-tested exactly. If the
        // matrix cannot be inverted, mtx stays identity and the raw point is tested.
        matrix.invert(mtx);
        float[] exy = new float[]{x, y};
        mtx.mapPoints(exy);
        return rcf.contains(exy[0],exy[1]);
    }

    /**出于计算原因，所以height已持有matrix拉伸尺寸，并不为设置的原height而是先经拉伸再int处理的值*/
    @Override
    public float getHeight() {
        // The value is truncated to a whole number, so a scaled height of 74.9 reports 74.
        return (int)getRectF().height();
    }

    /**出于计算原因，所以width已持有matrix拉伸尺寸，并不为设置的原width而是先经拉伸再int处理的值*/
    @Override
    public float getWidth() {
        return (int)getRectF().width();
    }


    /**返回图片的中心坐标*/
    @Override
    public float getcX() {
        float[] cxy = getcXY();
        return cxy[0];
    }

    /**返回图片的中心坐标*/
    @Override
    public float getcY() {
        float[] cxy = getcXY();
        return cxy[1];
    }

    /**返回图片矩阵坐标系的X*/
    @Override
    public float getX() {
        // getXY first writes the mapped corner into the x and y fields, so the parent getter
        // returns the current matrix position.
        getXY();
        return super.getX();
    }

    /**返回图片矩阵坐标系的Y*/
    @Override
    public float getY() {
        getXY();
        return super.getY();
    }


    /**返回图片的中心坐标*/
    public float[] getcXY(){
        // The unscaled half size is mapped through the matrix, so the result follows every move,
        // scale and rotation.
        float[] cxy = {this.width/2,this.height/2};
        getMatrix().mapPoints(cxy);
        return cxy;
    }
    /**返回图片矩阵坐标系的x,y*/
    public float[] getXY(){
        float[] xy = new float[2];
        // The local origin (0,0) is mapped. Under rotation this is the bitmap's own top-left
        // corner, not the corner of getRectF's bounds.
        getMatrix().mapPoints(xy);
        x = xy[0];
        y = xy[1];
        return xy;
    }

    @Override
    public void setcX(float scX) {
        super.setcX(scX);
        // The matrix moves only by the gap between the requested centre and the current mapped
        // centre, which makes the call absolute.
        matrix.postTranslate(scX-getcXY()[0],0);
    }

    @Override
    public void setcY(float scY) {
        super.setcY(scY);
        matrix.postTranslate(0,scY-getcXY()[1]);
    }

    @Override
    public void setX(float sX) {
        // The old mapped x is read before the parent update, so the matrix moves by the new x
        // field minus the old position.
        float cpX = getX();
        super.setX(sX);
        matrix.postTranslate(x-cpX,0);
    }

    @Override
    public void setY(float sY) {
        float cpY = getY();
        super.setY(sY);
        matrix.postTranslate(0,y-cpY);
    }

    /**设置Sprite画面尺寸
     *
     * @param wd 设定的图片宽,注意设定的高宽都是直接以新的变化尺寸和原无变化尺寸做对比的，即无论原sBitmap.width是多少，wd都必须要比原的大两倍，才是真正的大两倍
     * @param hg 设定的图片高
     * @param fl 以某点为参照进行拉伸，当为空时，默认以图片中心为参照点*/
    public void setSize(float wd, float hg,float[] fl) {
        // A null pivot means the current mapped centre, so the sprite grows or shrinks about its
        // middle.
        if(null==fl){fl = getcXY();}
        // postScale stacks on any earlier scale, so the factor is taken against the size already
        // drawn (bitmap size times the matrix's current scale); setting 200 twice on a 100px
        // bitmap doubles it once.
        float[] fv = new float[9];
        matrix.getValues(fv);
        matrix.postScale(wd /(sBitmap.getWidth()*(float)Math.hypot(fv[Matrix.MSCALE_X], fv[Matrix.MSKEW_Y])),
                hg/(sBitmap.getHeight()*(float)Math.hypot(fv[Matrix.MSKEW_X], fv[Matrix.MSCALE_Y])), fl[0], fl[1]);
    }

    /**设置Sprite画面角度
     *
     * @param angle 设定的图片角度
     * @param fl 以某点为参照进行旋转，当为空时，默认以图片中心为参照点*/
    public void setAngle(float angle,float[] fl) {
        // Only the difference from the stored angle is applied, so angles are absolute. At 30
        // degrees, setAngle(90, null) rotates by 60.
        float cAngle = angle - this.angle;
        if(null==fl){fl = getcXY();}
        matrix.postRotate(cAngle, fl[0], fl[1]);
        this.angle = angle;
    }

    /**设置中心坐标
     *
     * @param cX 中心点的X
     * @param cY 中心点的y
     * */
    public void setcXY(float cX,float cY){
        // Both axes move in one postTranslate, measured from the centre taken before the parent
        // fields change.
        float[] cxy0 = getcXY();
        super.setcX(cX);
        super.setcY(cY);
        matrix.postTranslate(cX-cxy0[0],cY-cxy0[1]);
    }
    /**设置左上角
     *
     * @param x 左上角的X
     * @param y 左上角的y
     * */
    public void setXY(float x,float y){
        // The x and y fields are not written here; they catch up the next time getXY or getX runs.
        float[] xy0 = getXY();
        matrix.postTranslate(x-xy0[0],y-xy0[1]);
    }

    /**设置逻辑Drawable的FrameAnimat开始动画
     *
     * @param animatParam 动画图的单位帧数，为null时清除帧动画
     * @param playedOperate 动画播放完毕以后调用该方法，可为null*/
    public void setAnimatFrames(Bitmap[] animatParam,Operatable.AstrictOperate<Object,Sprite> playedOperate){
        // Each call builds a new FramesAnimat, so playback restarts at frame 0 with fresh
        // counters.
        if(animatParam==null)
        {framesAnimat=null;
        }else
            framesAnimat = new FramesAnimat(animatParam,playedOperate);
    }


    public void onDraw(Canvas canvas) {
        // Only the top-left position is used and the matrix is not applied, so scale and rotation
        // are not drawn by this overload.
        canvas.drawBitmap(sBitmap,getX(),getY(),getMyPaint());
    }

    public Bitmap getSBitmap(){
        return sBitmap;
    }

    /**设置新图片，同时计算其宽高*/
    public void setSBitmap(Bitmap sBitmap) {
        setSBitmap(sBitmap,true);
    };

    /**设置新图片，可选择是否计算其宽高*/
    public void setSBitmap(Bitmap sBitmap,boolean isReSet){
        this.sBitmap = sBitmap;
        // Passing false keeps the current width and height, for example when a new frame should
        // not resize the sprite.
        if(isReSet)
            reSetSize();
    }

    /**获取帧动画*/
    public FramesAnimat getFramesAnimat(){return framesAnimat;};

    @Override
    public void onDraw() {
        // The frame is swapped and the animations move the matrix before drawing, so each call
        // draws the state it has just produced.
        if(framesAnimat!=null)
            framesAnimat.play();
        animatChain.doAllTask();
        getDefaultCanvas().drawBitmap(sBitmap,matrix,getMyPaint());
    }

    /**返回对象矩阵*/
    public Matrix getMatrix(){return matrix;}

    /**设置对象矩阵*/
    public void setMatrix(Matrix matrix){
        float[] fl = new float[9];
        matrix.getValues(fl);
        // Recovers the angle from the rotated x axis (sine and cosine terms), so the sign is kept
        // and a scale factor cancels out.
        angle = (float)Math.toDegrees(Math.atan2(fl[Matrix.MSKEW_Y], fl[Matrix.MSCALE_X]));
        // Matrix.set copies the values, so later changes to the caller's matrix do not reach the
        // sprite.
        this.matrix.set(matrix);
    }

    /**按图片尺寸重设宽高并重新计算中心*/
    @Override
    public void reSetSize(){
        // Width and height come from the bitmap's pixel size, before any matrix scaling.
        super.setWidth(sBitmap.getWidth());
        super.setHeight(sBitmap.getHeight());
        setCentre();
    }

    /**获取默认画笔*/
    public static Paint getDefaultPaint() {return defaultPaint;}

    /**从Map中获取所需的Animat动画*/
    @SuppressWarnings("unchecked")
    public <A extends Animats> A getStaticAnimat(String strClass) {
        // The key is the animation's class name, as stored by addTheAnimat.
        return (A) animatMap.get(strClass);
    }

    @Override
    public Sprite clone(){
        Sprite so = null;
        try {
            // super.clone is shallow. The copy then gets its own matrix, an empty animation chain
            // and map, and a shallow copy of dataMap, whose values are still shared. The bitmap is
            // shared and queued animations are not carried over.
            so = (Sprite) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        so.matrix = new Matrix();
        so.matrix.set(matrix);
        so.initAnimat();
        so.dataMap = (HashMap<String,Object>)this.dataMap.clone();
        // The frame animation is bound to its sprite, so the copy gets its own over the same
        // frames, starting from the first.
        if(framesAnimat!=null)so.setAnimatFrames(framesAnimat.animatFrames, framesAnimat.playedOperate);
        return so;
    }

        /* 逻辑Drawable的帧动画工具
        * */
    public class FramesAnimat{

        /**动画图的单位帧数*/
        private Bitmap[] animatFrames;

        /**帧动画播放结束时调用的方法*/
        public Operatable.AstrictOperate<Object, Sprite> playedOperate;
        /**播放频率*/
        private int frequency;
        /**当前频率计数*/
        private int nowFrequency=1;
        /**设置播放循环次数*/
        private int loop;
        /**当前播放次数*/
        private int nowLoop = 1;
        /**当前动画图组的动画途径点，注意合法的防止越界*/
        private int nowAnimatFrames;

        /**创建帧动画
         *
         * @param animatParam 动画图的单位帧数
         * @param playedOperate 动画播放完毕以后调用该方法，可为null*/
        public FramesAnimat(Bitmap[] animatParam, Operatable.AstrictOperate<Object, Sprite> playedOperate) {
            this.animatFrames=animatParam;
            this.playedOperate=playedOperate;
        }

            /**帧动画播放方法*/
        private void play(){
            // frequency is the number of skipped calls between frames. With frequency 0, frames
            // change on calls 1, 3, 5 and so on; with frequency 2, after the first frame a change
            // comes every 4 calls.
            if(frequency<nowFrequency){
                sBitmap = animatFrames[nowAnimatFrames];
                if(nowAnimatFrames<animatFrames.length-1)nowAnimatFrames++;
                else{
                    nowAnimatFrames = 0;
                    // With loop at its default 0 or at 1, one pass ends the animation. With loop
                    // 3, three passes play. At the end framesAnimat is cleared and playedOperate,
                    // if set, runs with the owning sprite.
                    if(loop>nowLoop)nowLoop++;
                    else{framesAnimat=null;if(playedOperate!=null)playedOperate.asOperate(Sprite.this);}
                }
                nowFrequency=0;
            }else nowFrequency++;
        }
    }

    /**复杂动画的超类*/
    public static abstract class Animats<T extends Animats<T>> implements TaskInterface,Cloneable{

        /**动画执行的主要依赖对象*/
        protected Sprite animatSprite;
        /**动画时间参数，移除动画时重置为1*/
        public float aTime;
        /**动画对象类名，作为animatMap中的键*/
        private final String strClass;
        /**返回键，valueMap中该键对应的动画方法会被执行，返回null不执行*/
        public ArrayList<Operatable.AstrictOperate<String, T>> keyList;
        /**键对应的动画方法*/
        public HashMap<String,Operatable.FreeOperate<T>> valueMap;
        /**动画进行中的操作，移除动画时置空*/
        public Operatable.FreeOperate<Sprite> animatingOperate;
        /**添加动画时所依附的Sprite*/
        private Sprite executeSprite;
        private TaskInterface priorAnimats;
        private TaskInterface nextAnimats;


        /**
         * Every animation starts with the key "main", which maps to changeAnimat, so each run of
         * the chain calls changeAnimat once unless keyList or valueMap is changed.
         */
        protected Animats(Sprite animatSprite) {
            this.animatSprite = animatSprite;
            // The runtime class name is used, so each subclass, including each anonymous one, gets
            // its own slot in animatMap.
            strClass = this.getClass().getName();

            keyList = new ArrayList<Operatable.AstrictOperate<String, T>>();
            valueMap = new HashMap<String, Operatable.FreeOperate<T>>();

            keyList.add(new Operatable.AstrictOperate<String, T>() {
                public String asOperate(T ob) {
                    return "main";
                }
            });
            valueMap.put("main",new Operatable.FreeOperate<T>() {
                public <F> F frOperate(T ob) {
                    ob.changeAnimat();
                    return null;
                }
            });
        }

        public void setAnimatSprite(Sprite sprite){this.animatSprite =sprite;}

        public Sprite getAnimatSprite() {
            return animatSprite;
        }

        public TaskInterface getNextTask() {
            return nextAnimats;
        }

        public TaskInterface getPriorTask() {
            return priorAnimats;
        }

        public void setNextTask(TaskInterface animats) {
            this.nextAnimats = animats;
        }

        public void setPriorTask(TaskInterface animats) {
            this.priorAnimats = animats;
        }

        /**若依附于animatSprite，进行添加的动画循环列的动画调度中*/
        public void addTheAnimat(){
            // If the sprite already holds an animation of this class, this one takes its place in
            // the chain, keeping its position; otherwise it is inserted at the front. Either way
            // the map then points at this one.
            executeSprite = animatSprite;
            Animats<T> animat = executeSprite.getStaticAnimat(strClass);
            if(animat==null) executeSprite.animatChain.addOperateTask((T) this);
            else executeSprite.animatChain.replaceTask((T) this,animat);
            executeSprite.animatMap.put(strClass, this);
        }

        /**若依附于animatSprite，进行立刻终止该动画*/
        public void removeTheAnimat(){
            // executeSprite is set only in addTheAnimat, so this must follow an add. aTime and
            // animatingOperate are reset so the object can be added again.
            aTime = 1;
            animatingOperate = null;
            executeSprite.animatChain.replaceTask(null, (T) this);
            executeSprite.animatMap.remove(strClass);
        }

        /**执行keyList返回的键所对应的动画方法*/
        public boolean doTask(int order) {
            String key;
            Operatable.AstrictOperate<String, T> strB;
            // Every operation in keyList runs in order, and each non-null key it returns must have
            // an entry in valueMap, or valueMap.get returns null and the call throws.
            for(int i=0; i<keyList.size();i++){
                if((key = (strB= keyList.get(i)).asOperate((T) this))!=null) {
                    valueMap.get(key).frOperate((T) this);
                }
            }
            // Returning false lets TaskChain.doAllTask go on to the next animation.
            return false;
        }

        /**得到计时键操作：odt对应的计数减到0之前返回null，之后返回数据表中odk对应的键*/
        public static <A extends Animats<A>> Operatable.AstrictOperate<String,A> getTimeOperate(final A sp,final String odt, final String odk){
            // The counter starts at 1 in the sprite's dataMap when the operation is created. The
            // first call lowers it to 0 and returns null; every later call returns the value
            // stored under odk. Animations sharing one odt key share this counter.
            return new Operatable.AstrictOperate<String,A>(){
                { sp.getAnimatSprite().getDataMap().put(odt,1);}
                public String asOperate(A ob) {
                    int time = (Integer)ob.getAnimatSprite().getMapData(odt);
                    String mapData;
                    if ( time < 1) {
                        mapData = (String)ob.getAnimatSprite().getMapData(odk);
                    } else {
                        ob.getAnimatSprite().getDataMap().put(odt, time - 1);
                        mapData = null;
                    }
                    return mapData;
                }
            };
        }


        /**克隆*/
        public T clone(){
            T no = null;
            try {
                no = (T)super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // The lists are copied so the copy can change them alone, but the operation objects in
            // them, and the prior and next links, are still those of the original.
            no.keyList =  (ArrayList<Operatable.AstrictOperate<String, T>>)this.keyList.clone();
            no.valueMap = (HashMap<String, Operatable.FreeOperate<T>>)this.valueMap.clone();
            return no;
        }
        /**在方法内改变animatSprite*/
        protected abstract void changeAnimat();
    }


    /**动画工具类*/

    public class MoveAnimat extends Animats<MoveAnimat>{
        /**移动速度*/
        public  float mSpeedX,mSpeedY;
        public MoveAnimat() {super(Sprite.this);}
        public MoveAnimat(float mx, float my){
            super(Sprite.this);
            mSpeedX = mx;
            mSpeedY = my;
        }
        @Override
        protected void changeAnimat() {
            // Moves the x and y fields and the matrix by the same speed on each run, keeping getX
            // and the drawing in step.
            animatSprite.x += mSpeedX;
            animatSprite.y += mSpeedY;
            animatSprite.matrix.postTranslate(mSpeedX, mSpeedY);
        }
    }
    public class ScaleAnimat extends Animats<ScaleAnimat>{
        /**放大、缩小速度*/
        public  float sSpeedX,sSpeedY;
        /**缩放参照点*/
        public float sx,sy;

        public ScaleAnimat(){
            super(Sprite.this);
        }
        @Override
        protected void changeAnimat() {
                    // The factor is the new size over the bitmap size, applied on top of the
                    // current matrix on each run. A width of 100, speed 2 and a 100px bitmap give
                    // 1.02. The pivot sx, sy defaults to 0, 0.
                    float zw = animatSprite.width + sSpeedX;
                    float zh = animatSprite.height + sSpeedY;

                    float eixMW = zw/animatSprite.sBitmap.getWidth();
                    float eixMH = zh/animatSprite.sBitmap.getHeight();
                    animatSprite.matrix.postScale(eixMW, eixMH, sx, sy);
        }
    }
    public class RotateAnimat extends Animats<RotateAnimat>{
        public float rx,ry,rSpeed;
        public RotateAnimat() {super(Sprite.this);}
        public RotateAnimat(float[] rxy,float rSpeed){
            super(Sprite.this);
            if(rxy!=null){
                rx=rxy[0];ry=rxy[1];
            }else{
                // With no pivot given, the sprite's centre at construction time is used and stays
                // fixed if the sprite moves later.
                rx=animatSprite.getcX();
                ry=animatSprite.getcY();
            }
            this.rSpeed = rSpeed;
        }
        @Override
        protected void changeAnimat() {
            // The angle field moves with the matrix, so setAngle keeps measuring from the true
            // current angle.
            animatSprite.angle +=rSpeed;
            animatSprite.matrix.postRotate(rSpeed, rx, ry);
        }
    }
}
