<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>重建队列</title></head>
<body>
<#include "tabs.ftl">
<table border="1">
    <tr><th>业务</th><th>分类</th><th>开始时间</th><th>进度</th><th></th></tr>
    <#list tasks as task>
    <tr>
        <td>${(bizMap[task.businessId].name)!task.businessId}</td><td>${(catMap[task.categoryId].name)!task.categoryId}</td>
        <td>${(task.startAt?string("yyyy-MM-dd HH:mm:ss"))!""}</td><td>${task.completeCount} / ${task.totalCount}</td>
        <td><a href="stop.do?id=${task.categoryId?url("UTF-8")}">stop</a></td>
    </tr>
    </#list>
</table>
</body>
</html>
