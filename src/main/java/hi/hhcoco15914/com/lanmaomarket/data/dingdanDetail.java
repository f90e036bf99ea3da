/*
 * Stores the name, num and sum strings, which are set only by the constructor and have no getters.
 */
package hi.hhcoco15914.com.lanmaomarket.data;

public class dingdanDetail {
    /*
     * 用于将订单内容进行存储
     * */
    String name;
    String num;
    String sum;
    public dingdanDetail(String name,String num,String sum){
        this.name=name;
        this.num=num;
        this.sum=sum;
    }
}
