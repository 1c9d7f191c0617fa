package com.torvonex.medicalpad.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩的类
 */
public class ImageCompressUtil {

    /**
     * 指定文件路径，读取图片到bitmap
     * @param sourcePath 源文件路径
     * @return 返回bitmap
     */
    public static Bitmap getBitmap(String sourcePath) {
        // Decodes at full size (sample 1) in RGB_565, which drops alpha and uses 2 bytes per
        // pixel. Returns null when the file cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;  //同时设置才会有效
        options.inInputShareable = true;  //当系统内存不够时候图片自动被回收

        options.inSampleSize = 1;// 缩放比例

        options.inPreferredConfig = Bitmap.Config.RGB_565;// RGB_565:2个字节, ARGB_8888:4个字节, ALPHA_8:1个字节

        return BitmapFactory.decodeFile(sourcePath, options);
    }


    /**
     * 把流以文件形式存储
     *
     * @param bitmap  图片
     * @param outPath 输出路径
     */
    public static void storeImage(Bitmap bitmap, String outPath) throws FileNotFoundException {
        //存储
        FileOutputStream os = new FileOutputStream(outPath);
        //参数1：输出图片的压缩格式
        //参数2：压缩比例（0-100,0质量最差， 100质量最高）
        //参数3：重新压缩的文件输出流（把得到的压缩图片，写到哪个输出流）
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);


    }

    /**
     * @param imagePath 图片的路径
     * @param pixelW    宽度的像素
     * @param pixelH    高度的像素
     * @return
     */
    public static Bitmap ratio(String imagePath, float pixelW, float pixelH) {
        //BitmapFactory.Options: 创建图像时允许指定附加参数的类

        //缩放的意思
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inJustDecodeBounds设置为true时，不会为图片分配内存空间，也不会创建bitmap，
        // 但是可以获取一些图片信息如outWidth，outHeight等于原图实际大小
        options.inJustDecodeBounds = true;

        //decode->编码
        //Config->各种图片格式的封装
        options.inPreferredConfig = Bitmap.Config.RGB_565;//降低不需要alpha通道的图片的色彩质量，从而少占内存。

        //此时返回bm为空
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        //设置压缩比
        options.inJustDecodeBounds = false;
        //计算比例
        int w = options.outWidth; //原图真实度
        int h = options.outHeight;//原图真实高度

        //图片尺寸的压缩比
        int be = 1;

        // Only the longer side decides the factor, and the division truncates. For example,
        // 1600x1200 with pixelW 400 gives be = 4, about 400x300. A 1000-wide image gives 2.5 → 2,
        // so the result is 500 wide and larger than the target. A square image goes by its width.
        if (w >= h && w > pixelW) {
            be = (int) (options.outWidth / pixelW);
        } else if (w < h && h > pixelH) {
            be = (int) (options.outHeight / pixelH);
        }

        // 设置最小值
        be = be <= 0 ? 1 : be;
        options.inSampleSize = be; //设置缩放比例，这个数字是宽高的像素是原来的几分之一，如为2，图片宽高都为原来的二分之一，即图片为原来的四分之一。


        // This second pass, with bounds-only turned off, decodes the pixels.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    public static Bitmap ratio(String imagePath) {
        // Default target box is 400x400.
        return ratio(imagePath, 400f, 400f);
    }


    /**
     * 压缩图片
     *
     * @param pixelW 目标像素宽度
     * @param pixelH 目标像素高度
     * @return
     */
    public static Bitmap ratio(Bitmap bitmap, float pixelW, float pixelH) {

        // Round-trips through JPEG in memory. Above 1024 KB at quality 100 it is re-encoded at
        // quality 50. The threshold uses integer KB, so 1,049,599 bytes (1024 KB) stays at quality
        // 100.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        //把bitmap 存入 baos 输入流内
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        //判断这个输入流的大小
        if (os.toByteArray().length / 1024 > 1024) {
            // Reset so the quality-50 bytes replace the first encoding rather than follow it.
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);

        }

        //BitmapFactory.Options: 创建图像时允许指定附加参数的类
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

        //缩放的意思
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inJustDecodeBounds设置为true时，不会为图片分配内存空间，也不会创建bitmap，
        // 但是可以获取一些图片信息如outWidth，outHeight等于原图实际大小
        options.inJustDecodeBounds = true;

        //decode->编码
        //Config->各种图片格式的封装
        options.inPreferredConfig = Bitmap.Config.RGB_565;//降低不需要alpha通道的图片的色彩质量，从而少占内存。


        //此时返回bm为空
        BitmapFactory.decodeStream(is, null, options);
        //设置压缩比
        options.inJustDecodeBounds = false;
        //计算比例
        int w = options.outWidth; //原图真实度
        int h = options.outHeight;//原图真实高度

        //图片尺寸的压缩比
        int be = 1;

        if (w >= h && w > pixelW) {
            be = (int) (options.outWidth / pixelW);
        } else if (w < h && h > pixelH) {
            be = (int) (options.outHeight / pixelH);
        }

        // 设置最小值
        be = be <= 0 ? 1 : be;
        options.inSampleSize = be; //设置缩放比例，这个数字是宽高的像素是原来的几分之一，如为2，图片宽高都为原来的二分之一，即图片为原来的四分之一。

        is = new ByteArrayInputStream(os.toByteArray());
        bitmap = BitmapFactory.decodeStream(is, null, options);
        return bitmap;
    }



    //文件压缩和图片压缩

    /**
     * 压缩的图片，并生成图片
     * @param bitmap 原图
     * @param outPath 输出路径
     * @param maxSize 目标大小(kb)
     * @throws IOException
     */
    public static void compressAndGenImage(Bitmap bitmap, String outPath, int maxSize)
            throws IOException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality drops by 10 each pass: 100, 90, … 0. Size is measured in whole KB, so 1,535
        // bytes counts as 1. If even quality 0 is above maxSize, the next pass asks for -10, which
        // compress rejects with IllegalArgumentException.
        int options = 100;// 压缩质量
        //把bitmap 存入 baos 输入流内
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);

        //循环判断如果压缩后图片是否大于maxSize,大于继续压缩
        while (os.toByteArray().length / 1024 > maxSize) {
            //重置baos即让下一次写入覆盖之前的内容
            os.reset();
            //图片质量每次减少10
            options -= 10;
            //将压缩后的图片保存的os中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        //将压缩后的图片保存到文件中

        FileOutputStream fos = null;



        // The file is written only once the loop has found a size at or under maxSize.
        fos = new FileOutputStream(outPath);
        //存入图片
        fos.write(os.toByteArray());
        fos.flush();
        fos.close();
    }

    /**
     * 压缩的图片，并生成图片
     *
     * @param sourcePath 源文件路径
     * @param outPath    输出路径
     * @param maxSize    目标大小(kb)
     * @param isDel      是否删除源文件
     * @throws IOException
     */
    public static void compressAndGenImage(String sourcePath, String outPath, int maxSize, boolean isDel)
            throws IOException {

        compressAndGenImage(getBitmap(sourcePath), outPath, maxSize);
        // The source is deleted only after the output was written. If compression throws, the
        // source is kept.
        if(isDel){
            //删除高清文件
            File sourceFile = new File(sourcePath);
            if(sourceFile.exists()){
                sourceFile.delete();
            }
        }
    }

    /**
     * 按比例缩放图片，并生成图片
     *
     * @param bitmap  原图
     * @param outPath 输出路径
     * @param pixelW  目标像素宽度
     * @param pixelH  目标像素高度
     * @throws FileNotFoundException
     */
    public static void ratioAndGenThumb(Bitmap bitmap, String outPath, float pixelW, float pixelH)
            throws FileNotFoundException {

        storeImage(ratio(bitmap, pixelW, pixelH), outPath);

    }


    public static void ratioAndGenThumb(String sourcePath, String outPath, float pixelW, float pixelH,boolean isDel)
            throws FileNotFoundException {
        storeImage(ratio(sourcePath, pixelW, pixelH), outPath);
        // Runs only after storeImage returned, so a failed store keeps the source.
        if(isDel){
            File sourceFile = new File(sourcePath);
            if(sourceFile.exists()){
                sourceFile.delete();
            }
        }
    }
}
