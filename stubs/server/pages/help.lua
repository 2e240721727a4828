-- The help page of the platform stand-in.
local W, H = screen.width, screen.height
local panel = ui.createScrollPanel(0, 0, W, H - 22, 6)
panel:setBGColor(0x003A80)
for _, text in ipairs({ "帮助 Help", "登录: 输入帐号和密码后选择登录。", "游客登录: 不用注册即可进入。",
    "注册: 帐号和密码为4-16个英文字母或数字。", "找回密码: 通过短信取回。", "返回: 右软键。" }) do
  panel:addComponent(ui.createImageText(W - 16, text))
end
panel:update()

function paint(g) panel:paintAllComponents(g) end
function keyPressed(code, action) panel:keyPressed(code, action) end
function keyReleased(code, action) panel:keyReleased(code, action) end
